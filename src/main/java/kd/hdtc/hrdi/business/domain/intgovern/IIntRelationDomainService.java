package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 对接关系服务
 */
public interface IIntRelationDomainService {

    /**
     * 根据消息订阅编码获取实体编码
     *
     * @param msgSubscriberNumber 消息订阅编码
     * @return 实体编码
     */
    String queryEntityNumberByMsgSubscriberNumber(String msgSubscriberNumber);

    /**
     * 双方id判断关系启停用状态
     *
     * @param idList   id列表
     * @return 对接关系数据
     */
    List<DynamicObject> queryEnableData(Set<Long> relationIdSet,Set<Long> sourceIdSet, List<Long> idList);

    /**
     * 双方id判断关系启停用状态
     *
     * @param sourceForeignKey 源值外键id
     * @param sourceForeignId id
     * @param targetForeignId 目标值外键id
     * @return 对接关系数据
     */
    DynamicObject[] queryEnableData(String sourceForeignKey, Long sourceForeignId, Long targetForeignId);

    /**
     * 双方实体编码判断关系启停用状态
     *
     * @param sourceForeignKey    源值外键编码
     * @param sourceForeignNumber 源值外键编码
     * @param targetForeignNumber 目标值外键编码
     * @return 对接关系数据
     */
    DynamicObject[] queryEnableData(String sourceForeignKey, String sourceForeignNumber, String targetForeignNumber);


    /**
     *
     * 查询全部可以使用的上游单据主键id集合
     * @param msgSubscriberNumber 消息订阅编码
     * @param targetForeignNumber 对接关系_目标外键编码 （业务对象字段）
     * @return 上游主键id集合
     */
    List<Object> queryAllEnableIntScmIdList(String msgSubscriberNumber, String targetForeignNumber);

    /**
     *  根据消息订阅编码查询启用的对接关系
     *
     * @param entityNumber 集成源的实体编码
     * @param intDirection 集成方向，为空不过滤
     * @param intType 集成类型，为空不过滤
     * @param msgSubNo 消息订阅编码，为空不过滤
     * @return 关系对象数组
     */
    DynamicObject[] queryEnableDataByMsgSubNo(String entityNumber, String intDirection, String intType, String msgSubNo);


    /**
     * key-上游实体，value-下游实体本次关联的对接关系
     *
     * @param sourceEntityNumbers sourceForeignNumber 上游单据编码集合
     * @param targetForeignNumbers 目标值外键编码
     * @return 关系信息
     */
    Map<String, List<DynamicObject>> queryEnableData(
            Collection<String> sourceEntityNumbers, String targetForeignNumbers, String relatedObjectNumber);

    /**
     *
     * @param sourceEntityNumbers 上游单据编码集合
     * @param msgSubscriberNumber 消息订阅编码
     * @return 关系信息
     */
    Map<String, List<DynamicObject>> queryEnableDataByMsgSubNo(Collection<String> sourceEntityNumbers, String msgSubscriberNumber,
                                                               String targetForeignNumber, String relatedObjectNumber);

    /**
     * 根据id批量获取对接关系数据
     * @param relationIds 关系ids
     * @return （关系id-关系）
     */
    Map<Long, DynamicObject> queryRelationById(Collection<Long> relationIds);


}
