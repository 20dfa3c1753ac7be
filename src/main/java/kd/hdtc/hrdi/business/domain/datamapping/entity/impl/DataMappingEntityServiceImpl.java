/*
 * Stores base-data mapping rows in the "hrdi_datamapping" entity. It supplies the query and the
 * blank-object creation that the interface's default create and modify logic depend on.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;

/**
 * 主数据对象基础数据实体对应关系数据实体服务实现
 *
 */
public class DataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {
    public DataMappingEntityServiceImpl() {
        super("hrdi_datamapping");
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysId, Set<String> sourceSysDataKeyList) {
        // Loads only the key fields and bizdatakey with the interface's three filters, and copies
        // the result array into a mutable list.
        return Lists.newArrayList(
                this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey", buildQueryQFilters(entityObjId, sourceSysId, sourceSysDataKeyList)));
    }

    @Override
    public DynamicObject getEmptyObject() {
        // Used by the interface's create() as the blank row that then gets the entity, source
        // system, source key and business key set on it.
        return generateEmptyDynamicObject();
    }
}
