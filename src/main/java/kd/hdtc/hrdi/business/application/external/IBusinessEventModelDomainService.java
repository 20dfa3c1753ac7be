package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Contract for saving and removing business event models and their subscriptions, keyed by
 * application.
 */
public interface IBusinessEventModelDomainService {

    /**
     * 保存业务事件模型数据
     * @param dys 申请单保存参数集合
     * @return appId-appId 业务事件模型ID集合
     */
    Map<String, List<Long>> saveBusinessEventModel(List<Map<String, Object>> dys);

    /**
     * 根据编码查询业务事件模型信息
     * @param codeSet 编码
     * @return 查询结果
     */
    DynamicObject[] queryByNumber(Set<String> codeSet);

    /**
     * 保存业务事件订阅
     * @param appId 应用ID
     * @return appId-appId 业务事件订阅ID集合
     */
    Map<String, List<Long>> saveBusinessSubscriptionModel(List<Long> appId);

    /**
     * 保存业务事件模型
     *
     * @param entityObjList 实体对象list
     * @return 保存结果
     */
    Map<String, List<Long>> saveBizEventModel(List<DynamicObject> entityObjList);

    /**
     * 根据bizEventId删除业务事件
     *
     * @param bizEventId bizEventId
     */
    void deleteBizEventById(List<Long> bizEventId);

    /**
     * 根据bizSubId删除业务事件订阅
     *
     * @param bizSubId bizSubId
     */
    void deleteBizSubById(List<Long> bizSubId);
}
