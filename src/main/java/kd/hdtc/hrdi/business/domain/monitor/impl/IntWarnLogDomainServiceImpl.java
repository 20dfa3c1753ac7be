/*
 * Builds, saves, reads and updates integration warning log records. generateIntWarnLog creates an
 * unsaved record with a new id, the batch number and the joined integration log numbers.
 * saveIntWarnLog persists that record through the platform "save" operation in a new transaction.
 * updateIntWarnLog later reloads a record by id and writes its warning text. Only saveIntWarnLog
 * reports failure to the caller; updateIntWarnLog just logs it.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntWarnLogEntityService;

/**
 * description: 集成预警日志领域服务实现
 *
 */
public class IntWarnLogDomainServiceImpl implements IIntWarnLogDomainService {

    private static final Log LOG = LogFactory.getLog(IntWarnLogDomainServiceImpl.class);
    private final IIntWarnLogEntityService iIntWarnLogEntityService =
            ServiceFactory.getService(IIntWarnLogEntityService.class);
    /**
     * Fields loaded by queryOneById, so they are the fields on the record that updateIntWarnLog
     * changes and saves.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",",
            "id",
            "batchnumber",
            "intnumber",
            "intnumber_tag",
            "warninfo",
            "warninfo_tag"
    );


    /**
     * 生成预警日志
     *
     * @param intLogNumberList 集成日志编号集合
     * @param batchNumber      批次号
     */
    @Override
    public DynamicObject generateIntWarnLog(Collection<String> intLogNumberList, String batchNumber) {
        // Both a non-empty batch number and at least one log number are required; otherwise null
        // is returned and nothing is built, so callers must check before saving.
        if (StringUtils.isNotEmpty(batchNumber) && CollectionUtils.isNotEmpty(intLogNumberList)) {
            DynamicObject intWarnLog = iIntWarnLogEntityService.generateEmptyDynamicObject();
            // The id is set before any save, so the caller knows the record's id while it is still
            // unsaved.
            long id=ID.genLongId();
            intWarnLog.set("id", id);
            intWarnLog.set("batchnumber", batchNumber);
            // Numbers are joined in the collection's iteration order; ["A","B"] becomes "A,B".
            DynamicObjectUtils.setBigText(intWarnLog, "intnumber", String.join(",", intLogNumberList));
            return intWarnLog;
        }
        return null;
    }

    /**
     * 保存集成预警日志
     *
     * @param intWarnLog 集成预警日志单据
     */
    @Override
    public OperationResult saveIntWarnLog(DynamicObject intWarnLog) {
        // The save operation runs with the variable ishasright set to "true".
        OperateOption option=OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // An exception thrown by the operation rolls back this new transaction and returns null. A
        // result that reports failure is checked only after the transaction is closed, and it is
        // not marked for rollback.
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            operationResult =
                    OperationServiceHelper.executeOperate(
                            "save", "hrdi_intwarnlog", new DynamicObject[]{intWarnLog}, option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("saveIntWarnLog error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        // An unsuccessful result throws HRDBSBizException with the operation's own message. If
        // that message is blank, the localized default text is used instead.
        if (!operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage())
                    ? operationResult.getMessage()
                    : ResManager.loadKDString("保存集成预警日志失败", "IntWarnLogDomainServiceImpl_0", "hdtc-hrdi-business", new Object[0]));
        }
        return operationResult;
    }

    @Override
    public DynamicObject queryOneById(Long id) {
        return iIntWarnLogEntityService.queryOne(SELECT_COMMON_FIELDS ,id);
    }

    @Override
    public void updateIntWarnLog(Long id, String warnInfo) {
        DynamicObject intWarnLog = queryOneById(id);
        if (null != intWarnLog) {
            // String.join with a single element returns that element, so warninfo is set to
            // warnInfo as given.
            DynamicObjectUtils.setBigText(intWarnLog, "warninfo", String.join(",", warnInfo));
            // A failed save rolls back its own transaction and logs only the message; the caller
            // gets no signal.
            TXHandle txHandle = TX.requiresNew();
            try {
                iIntWarnLogEntityService.save(intWarnLog);
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("updateIntWarnLog error:{}", ex.getMessage());
            } finally {
                txHandle.close();
            }
        } else {
            // An unknown id is only logged.
            LOG.error("updateIntWarnLog id: {} intWarnLog is null ", id);
        }
    }
}
