/*
 * Retries a recorded integration message by replaying it to each enabled integration relation of
 * its source. The message type decides how the stored JSON content is parsed and which outbound
 * service handles it. After each relation, the log's status is updated with the returned error
 * text or with the exception text.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ThrowableUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.application.external.ICommonIntDomainService;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBasicCommonIntDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IMsgRecordLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.EventMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

/**
 * description: 集成消息记录领域服务实现
 *
 */
public class MsgRecordLogDomainServiceImpl implements IMsgRecordLogDomainService {
    private static final Log LOG = LogFactory.getLog(MsgRecordLogDomainServiceImpl.class);
    private final IMsgRecordLogEntityService msgRecordLogEntityService
            = ServiceFactory.getService(IMsgRecordLogEntityService.class);
    private final IIntRelationDomainService iIntRelationDomainService
            = ServiceFactory.getService(IIntRelationDomainService.class);
    private final IBasicCommonIntDomainService basicCommonIntDomainService
            = ServiceFactory.getService(IBasicCommonIntDomainService.class);
    private final ICommonIntDomainService iCommonIntDomainService
            = ServiceFactory.getService(ICommonIntDomainService.class);
    private final IPersonDomainService personDomainService
            = ServiceFactory.getService(IPersonDomainService.class);

    /**
     * 处理消息记录日志重试
     *
     * @param msgRecordLog 消息记录日志
     */
    @Override
    public void handleMsgRecordLogRetry(DynamicObject msgRecordLog) {
        String msgType = msgRecordLog.getString("msgtype");
        String msgContent = DynamicObjectUtils.getBigText(msgRecordLog, "msgcontent");
        // Relations are queried with the literal "2" and the log's intsource and sourcesys ids. If
        // none are returned, the loop does not run and the status is never updated.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableData("2",
                msgRecordLog.getLong("intsource.id"), msgRecordLog.getLong("sourcesys.id"));
        // Each relation is handled on its own: an exception is caught so the remaining relations
        // still run, and the status update runs once after each relation.
        for (DynamicObject intRelation : intRelations) {
            // Reset for every relation so that an error from the previous relation is not carried
            // over.
            String errorInfo = "";
            boolean exception = false;
            try {
                // Returned text is passed as error info with exception false. Thrown exceptions,
                // including JSON parse failures, are passed as their full text with exception
                // true.
                errorInfo = doOutIntHandle(msgType, msgContent, intRelation);
            } catch (Exception e) {
                errorInfo = ThrowableUtils.toString(e);
                LOG.error("doOutIntHandle error, errorInfo:{}", errorInfo);
                exception = true;
            }
            // 处理对应消息的执行状态
            msgRecordLogEntityService.updateEventMsgRecordLogStatus(msgRecordLog.getLong("id"), errorInfo, exception);
        }

    }

    /**
     * 按消息类型执行出站集成处理
     *
     * @param msgType     消息类型
     * @param msgContent  消息内容
     * @param intRelation 集成关系
     * @return 错误信息
     */
    private String doOutIntHandle(String msgType, String msgContent, DynamicObject intRelation) {
        // An unmatched type skips every service and returns "". A null msgType makes the switch
        // throw NullPointerException, which the caller records as an exception.
        String errorInfo = "";
        switch (msgType) {
            case "1":
                // Type "1" content is parsed as an event bean, and its entity number, business
                // keys and operation go to basicOutIntHandle.
                EventMsgRecordContentBean eventMsgRecordContentBean = JSONObject.parseObject(msgContent, EventMsgRecordContentBean.class);
                errorInfo = basicCommonIntDomainService.basicOutIntHandle(intRelation,
                        eventMsgRecordContentBean.getEntityNumber(),
                        eventMsgRecordContentBean.getBusinessKeys(),
                        eventMsgRecordContentBean.getOperation());
                break;
            case "2":
                PersonSubMsgRecordContentBean personSubMsgRecordContentBean = JSONObject.parseObject(msgContent, PersonSubMsgRecordContentBean.class);
                String entityNumber = personSubMsgRecordContentBean.getEntityNumber();
                // Entity hrpi_emp_integrate goes to personMainOutInt with the entry, variation
                // type and changed entity list. Any other entity sends only its id list to
                // personAttachOutInt.
                if ("hrpi_emp_integrate".equals(entityNumber)) {
                    errorInfo = personDomainService.personMainOutInt(
                            personSubMsgRecordContentBean.getFourFloorPersonIdEntry(),
                            personSubMsgRecordContentBean.isDelete(),
                            personSubMsgRecordContentBean.getCaller(),
                            personSubMsgRecordContentBean.getVariationType(),
                            personSubMsgRecordContentBean.getChangePersonEntityList(),
                            intRelation);
                } else {
                    errorInfo = personDomainService.personAttachOutInt(
                            personSubMsgRecordContentBean.getIdList(),
                            personSubMsgRecordContentBean.isDelete(),
                            personSubMsgRecordContentBean.getCaller(),
                            intRelation);
                }
                break;
            case "3":
                // Type "3" content is parsed as a common sub bean, and only its id list is used.
                CommonSubMsgRecordContentBean commonSubMsgRecordContentBean = JSONObject.parseObject(msgContent, CommonSubMsgRecordContentBean.class);
                errorInfo = iCommonIntDomainService.outCommonIntHandle(commonSubMsgRecordContentBean.getIdList(), intRelation);
                break;
            default:
                break;
        }
        return errorInfo;
    }
}
