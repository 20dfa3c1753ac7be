package kd.hdtc.hrdi.business.domain.datamapping.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 映射记录实体服务接口
 *
 */
public interface IDataMappingRecordEntityService extends IBaseEntityService {
    /**
     * 查询数据映射记录
     *
     * @param initMidTableNumbers 初始化中间表编码
     * @return 映射记录列表
     */
    List<DynamicObject> queryDataMappingRecord(Set<String> initMidTableNumbers);

    /**
     * 通过批次号，查询记录
     *
     * @param batchNumber 批号
     * @return {@link DynamicObject[]}
     */
    DynamicObject[] queryDataMappingRecordByBatchNumber(String batchNumber);
}
