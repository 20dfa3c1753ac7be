/*
 * Pairs an incoming data mapping with the stored row that matches it; the row is attached after
 * construction.
 */
package kd.hdtc.hrdi.business.domain.datamapping.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.DataMapping;

public class DataMappingBo {

    protected DataMapping dataMapping;

    /**
     * Stays null until setDbDynamicObject is called.
     */
    private DynamicObject dataMappingDy;

    public DataMappingBo(DataMapping dataMapping) {
        this.dataMapping = dataMapping;
    }

    public void setDbDynamicObject(DynamicObject dataMappingDy) {
        this.dataMappingDy = dataMappingDy;
    }

    DataMapping getDataMapping() {
        return dataMapping;
    }

    public DynamicObject getDataMappingDy() {
        return dataMappingDy;
    }
}
