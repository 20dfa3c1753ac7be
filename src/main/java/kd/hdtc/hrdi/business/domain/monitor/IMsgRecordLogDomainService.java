package kd.hdtc.hrdi.business.domain.monitor;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 消息记录日志领域服务
 *
 */
public interface IMsgRecordLogDomainService {

    /**
     * 处理消息记录重试
     *
     * @param msgRecordLog 消息记录
     */
    void handleMsgRecordLogRetry(DynamicObject msgRecordLog);

}
