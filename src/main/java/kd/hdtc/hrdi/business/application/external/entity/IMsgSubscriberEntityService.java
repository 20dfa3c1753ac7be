package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据订阅服务类接口
 * 
 *
 */
public interface IMsgSubscriberEntityService extends IBaseEntityService {
    /**
     * 根据数据订阅单号查询数据提供编码
     * 
     * @param msgSubNo
     * @param subType
     * @return
     */
    String queryPublisherNumberByMsgSubNo(String msgSubNo, String subType);

    /**
     * 根据数据提供方查询数据订阅列表
     *
     * @param publisherIdList
     * @return
     */
    DynamicObject[] queryMsgSubscribers(List<Long> publisherIdList, String selectProperties);

    /**
     * 根据数据提供方查询数据订阅列表（扩展接口）
     *
     * @param publisherIdList
     * @param subscriberNumber
     * @return
     */
    DynamicObject[] queryMsgSubscribersByPublisherIdList(List<Long> publisherIdList, String subscriberNumber,
                                                         String selectProperties);
}
