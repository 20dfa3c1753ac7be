/*
 * Declares a contract for message subscriptions that takes input as id lists, entity objects or
 * field maps. It returns either an OperationResult or newly created ids. It also converts entity
 * collections into subscription entities or into maps of their property values.
 */
package kd.hdtc.hrdi.business.application.external;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface IMsgSubscriberDomainService {

    /**
     * 重新消息订阅接口
     *
     * @param bizSubId 订阅业务号集合
     * @return OperationResult
     */
    OperationResult reMsgSubscriber(List<Long> bizSubId);

    /**
     * 修改 消息订阅接口
     * @param data 实体对象
     * @return OperationResult
     */
    OperationResult msgSubscriber(List<DynamicObject> data);
    /**
     * 批量订阅
     */
    List<Long> batchMsgSubscriber(List<Map<String, Object>> bizSub);


    /**
     * 获取消息订阅实体
     */
    List<DynamicObject> toMsgSubscriberList(Collection<DynamicObject> data);

    /**
     * 获取消息订阅实体属性值
     */
    List<Map<String, Object>> toMsgSubscriberMapList(Collection<DynamicObject> data);
}
