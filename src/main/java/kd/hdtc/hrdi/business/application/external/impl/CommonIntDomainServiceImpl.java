/*
 * Handles common integration for a batch of business object ids. handleCommonInt finds the enabled
 * integration relations for an entity and message sub-number and saves one sub-message log per
 * relation, returning the log ids. outCommonIntHandle runs a relation's service flow with the id
 * list, pulls the error message out of the nested flow result, and then saves an integration log.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.application.external.ICommonIntDomainService;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

/**
 * 通用集成处理实现类.
 *
 */
public class CommonIntDomainServiceImpl implements ICommonIntDomainService {

    /**
     * 日志输出对象.
     */
    private static final Log LOG = LogFactory.getLog(CommonIntDomainServiceImpl.class);

    /**
     * 服务流程领域服务.
     */
    private final IIscServiceFlowDomainService serviceFlowDomainService =
        ServiceFactory.getService(IIscServiceFlowDomainService.class);

    /**
     * 中控日志服务.
     */
    private final IIntScmLogDomainService logDomainService =
        ServiceFactory.getService(IIntScmLogDomainService.class);

    /**
     * 集成关系服务.
     */
    private final IIntRelationDomainService iIntRelationDomainService =
        ServiceFactory.getService(IIntRelationDomainService.class);
    /**
     * 消息记录日志服务.
     */
    private final IMsgRecordLogEntityService msgRecordLogEntityService =
            ServiceFactory.getService(IMsgRecordLogEntityService.class);

    /**
     * Returns an empty list when no relation matches; otherwise it returns one log id per
     * relation, in relation order.
     */
    @Override
    public List<Long> handleCommonInt(List<Long> boIdList, String entityNumber, String msgSubNo, String number) {
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo(entityNumber, "2",
                null, msgSubNo);
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(intRelations)) {
            // 转换成子消息内容实体类
            // 保存子消息记录日志
            Arrays.stream(intRelations).forEach(intRelation -> {
                // Each relation gets its own bean, but every bean carries the same ids, entity
                // number, sub-number and number.
                CommonSubMsgRecordContentBean commonSubMsgRecordContentBean =
                    getCommonSubMsgRecordContentBean(boIdList, entityNumber, msgSubNo, number);
                Long msgRecordLogId =
                    msgRecordLogEntityService.saveCommonSubMsgRecordLog(commonSubMsgRecordContentBean, intRelation);
                msgRecordLogIdList.add(msgRecordLogId);
            });
        }
        return msgRecordLogIdList;
    }

    @Override
    public String outCommonIntHandle(final List<Long> boIdList, DynamicObject intRelation) {
        // This empty string is what comes back when the relation is not a service-flow type or has
        // no flow attached.
        String errorInfo = "";
        if ("isc_service_flow".equals(intRelation.getString("inttype"))) {
            DynamicObject iscFlow = intRelation.getDynamicObject("intscm");
            if (iscFlow == null) {
                LOG.info("Integration ralation ({}) has no service flow");
            }
            else {
                // 执行服务流
                List<Object> paramList = new ArrayList<>();
                // The whole id list is passed as the flow's single parameter.
                paramList.add(boIdList);
                try {
                    Map<String, Object> resultMap = serviceFlowDomainService.invokeServiceFlow(iscFlow.get("number"),
                        paramList);
                    LOG.info("Service flow execute result{}", resultMap);
                    // The error message is read from output.rtn.data.result.errorMsg and turned
                    // into text by adding "", so a null value becomes "null". A missing level or
                    // an unexpected type throws inside the try.
                    errorInfo = ((Map<String, Object>)((Map<String, Object>)((Map<String, Object>)((Map<String, Object>)resultMap
                        .get("output")).get("rtn")).get("data")).get("result")).get("errorMsg") + "";
                }
                catch (Exception e) {
                    LOG.error("handleCommonInt flow error:{} ", e.getMessage());
                    // The exception is logged and rethrown, so the integration log below is not
                    // saved when the flow call fails.
                    throw e;
                }
                // 保存中控集成日志
                logDomainService.saveIntScmLog(iscFlow, intRelation.getDynamicObject("intsource"));
            }
        }
        else {
            LOG.error("Do not support isc trigger schema.");
        }
        return errorInfo;
    }

    /**
     * 动态对象转换成子消息内容实体类.
     *
     * @param boIdList     boIdList
     * @param entityNumber entityNumber
     * @param msgSubNo     msgSubNo
     * @param number       number
     * @return CommonSubMsgRecordContentBean
     */
    private CommonSubMsgRecordContentBean getCommonSubMsgRecordContentBean(final List<Long> boIdList, final String entityNumber,
                                                                           final String msgSubNo, final String number) {
        // Packs the call arguments into a bean that the message log service persists.
        CommonSubMsgRecordContentBean commonSubMsgRecordContentBean = new CommonSubMsgRecordContentBean();
        commonSubMsgRecordContentBean.setNumber(number);
        commonSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        commonSubMsgRecordContentBean.setEntityNumber(entityNumber);
        commonSubMsgRecordContentBean.setIdList(boIdList);
        return commonSubMsgRecordContentBean;
    }
}
