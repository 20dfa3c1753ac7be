/*
 * Declares creating data mapping records for an integration source from a list of parameters, and
 * reading records back filtered by a record type.
 */
package kd.hdtc.hrdi.business.domain.datamapping;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.domain.datamapping.param.DataMappingRecordParam;

public interface IDataMappingRecordDomainService {
    /**
     * 初始化数据映射记录
     */
    void initDataMappingRecord(String intSourceId, List<DataMappingRecordParam> params);

    /**
     * 查询数据映射记录
     */
    DynamicObject[] queryDataMappingRecord(String recordType);
}
