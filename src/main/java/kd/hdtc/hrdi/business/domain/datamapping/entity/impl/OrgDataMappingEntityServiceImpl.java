/*
 * Maps source-system records to organisation business keys in hrdi_orgdatamapping. Unlike the
 * person mapping it keeps only the business key, so query selects no ids, number or status, and
 * toDataMapping copies only bizdatakey.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * @desc 组织映射实现类
 */
public class OrgDataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {

    public OrgDataMappingEntityServiceImpl() {
        super("hrdi_orgdatamapping");
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        return Lists.newArrayList(this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey",
                this.buildQueryQFilters(entityObjId, sourceSysIdSet, sourceSysDataKeySet)));
    }

    @Override
    public DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        if (Objects.nonNull(dataMappingDy)) {
            // A null row leaves the DataMapping unchanged, and the same instance is still
            // returned.
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
        }
        return dataMapping;
    }

    @Override
    public DynamicObject getEmptyObject() {
        return this.generateEmptyDynamicObject();
    }
}
