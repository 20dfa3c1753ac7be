package kd.hdtc.hrdi.business.domain.monitor.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.EventMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.common.enums.MsgRecordLogStatusEnum;

/**
 * 获取消息记录日志
 *
 */
public interface IMsgRecordLogEntityService  extends IBaseEntityService {

    /**
     * 获取消息日志id
     *
     * @param msgType msg类型
     * @param msgNumber msg编号
     * @param intRelation int关系
     * @return {@link Long}
     */
    Long getMsgRecordLogId(String msgType, String msgNumber, DynamicObject intRelation);

    /**
     * 获取消息记录日志
     *
     * @param msgType msg类型
     * @param msgNumber msg编号
     * @param intRelation int关系
     * @return {@link DynamicObject}
     */
    DynamicObject getMsgRecordLog(String msgType, String msgNumber, DynamicObject intRelation);

    /**
     * 保存事件消息记录日志
     *
     * @param eventMsgRecordContentBean event消息记录内容bean
     * @param intRelation int关系
     * @return {@link Long}
     */
    Long saveEventMsgRecordLog(EventMsgRecordContentBean eventMsgRecordContentBean, DynamicObject intRelation);

    /**
     * 保存通用子消息记录日志
     *
     * @param commonSubMsgRecordContentBean 通用子消息记录内容bean
     * @param intRelation 信息关系
     * @return {@link Long}
     */
    Long saveCommonSubMsgRecordLog(CommonSubMsgRecordContentBean commonSubMsgRecordContentBean, DynamicObject intRelation);

    /**
     * 更新事件消息记录日志状态
     *
     * @param eventMsgRecordId 事件消息记录id
     * @param errorInfo 错误信息
     * @param exception 异常
     * @return 是否更新成功
     */
    boolean updateEventMsgRecordLogStatus(Long eventMsgRecordId, String errorInfo, boolean exception);

    /**
     * 更新消息日志状态
     *
     * @param msgRecordLog 消息记录日志
     * @param msgRecordLogStatusEnum 消息记录日志状态枚举
     * @return boolean
     */
    boolean updateMsgRecordLogStatus(DynamicObject msgRecordLog, MsgRecordLogStatusEnum msgRecordLogStatusEnum);

    /**
     * 保存人员子消息记录日志
     *
     * @param personSubMsgRecordContentBean 人员子消息记录内容bean
     * @param intRelation 信息关系
     * @return {@link Long}
     */
    Long savePersonSubMsgRecordLog(PersonSubMsgRecordContentBean personSubMsgRecordContentBean, DynamicObject intRelation);
}
