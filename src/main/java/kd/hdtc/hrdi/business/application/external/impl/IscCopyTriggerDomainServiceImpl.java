/*
 * Enables and disables data copy triggers (isc_data_copy_trigger) through platform operations,
 * each run in its own new transaction. It also starts a trigger through the ISCDataCopyService
 * microservice.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IIscCopyTriggerDomainService;

/**
 * ISC启动方案集成服务.
 *
 *
 */
public class IscCopyTriggerDomainServiceImpl implements IIscCopyTriggerDomainService {

    /**
     * 日志对象.
     */
    private static final Log LOG = LogFactory.getLog(IscCopyTriggerDomainServiceImpl.class);

    /**
     * The operation runs with the ishasright variable set to true. If it throws, the transaction
     * is marked for rollback, the error is logged and null is returned. If it completes but
     * reports failure, an HRDBSBizException is thrown with the result's message, or with a
     * localized default when that message is blank.
     */
    @Override
    public OperationResult enableTrigger(final List<Long> triggerIdList) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // requiresNew gives the operation its own transaction, separate from any transaction the
        // caller has open.
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            operationResult = OperationServiceHelper.executeOperate("enable",
                    "isc_data_copy_trigger", triggerIdList.toArray(new Long[0]), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("IscCopyTriggerDomainServiceImpl enableTrigger error", ex);
            return null;
        } finally {
            // Closing the handle in finally ends the new transaction on both the success path and
            // the exception path.
            txHandle.close();
        }
        // The result is inspected only after the transaction has been closed.
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(
                    StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage()
                            : ResManager.loadKDString("启用集成服务云启动方案失败",
                            "IscCopyTriggerDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * Works like enableTrigger with the "disable" operation: null on exception, an exception with
     * its own default message on an unsuccessful result.
     */
    @Override
    public OperationResult disableTrigger(final List<Long> triggerIdList) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            operationResult = OperationServiceHelper.executeOperate("disable",
                    "isc_data_copy_trigger", triggerIdList.toArray(new Long[0]), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("IscCopyTriggerDomainServiceImpl disableTrigger error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(
                    StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage()
                            : ResManager.loadKDString("禁用集成服务云启动方案失败",
                            "IscCopyTriggerDomainServiceImpl_1", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * Sends the trigger number, parameters and callback as one argument array to the execute
     * method of ISCDataCopyService and casts the reply to a map without checking its type.
     */
    @Override
    public Map<String, Object> execute(final String triggerNumber, final Map<String, Object> params,
                                       Map<String, Object> callback) {
        // 调用集成服务云数据复制服务
        return (Map<String, Object>)MSServiceHelper.invokeIscbService(
                "ISCDataCopyService", "execute", new Object[] {triggerNumber, params, callback});
    }

}
