/*
 * Maps source-system records of person-attached data in hrdi_attdatamapping to a business key plus
 * a number. It moves that number between stored rows, intermediate query rows and DataMapping
 * objects, and keeps no person ids or status.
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
 * @desc 人员附属信息映射实现类
 */
public class PersonAttachedDataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {
    public PersonAttachedDataMappingEntityServiceImpl() {
        super("hrdi_attdatamapping");
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        // number is selected along with the base fields so that toDataMapping can fill it.
        return Lists.newArrayList(this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,number",
                this.buildQueryQFilters(entityObjId, sourceSysIdSet, sourceSysDataKeySet)));
    }

    @Override
    public DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        if (Objects.nonNull(dataMappingDy)) {
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
            // A null row leaves both the business key and the number unchanged.
            dataMapping.setNumber(dataMappingDy.getString("number"));
        }
        return dataMapping;
    }

    @Override
    public void addOtherField(DynamicObject dy, DataMapping dataMapping) {
        // This method writes only the number onto the row.
        dy.set("number", dataMapping.getNumber());
    }

    @Override
    public void setQueryMappingOtherField(List<DynamicObject> midDynamicObjectList, DataMapping dataMapping) {
        DynamicObject dy = midDynamicObjectList.get(0);
        // The number comes from the first row's person field; an empty list makes List.get throw
        // IndexOutOfBoundsException.
        dataMapping.setNumber(dy.getString("person"));
    }

    @Override
    public void setDataMappingOtherField(DataMapping dm, DataMapping dataMapping) {
        // Copies the number from the first argument into the second.
        dataMapping.setNumber(dm.getNumber());
    }

    @Override
    public DynamicObject getEmptyObject() {
        return this.generateEmptyDynamicObject();
    }

}
