/*
 * Reads and updates integration log records through the entity service, and retries failed logs
 * through the business sync service. The update methods change fields on a record and save it
 * inside a new transaction. If that save fails, the transaction is rolled back and the error is
 * logged, not thrown. handleIntLogRetry sends a log's batch number and number range to
 * bizRetrySync. If that call throws, it records the failure through updateIntLog, which also marks
 * the log as pending warning. Both parent-based queries look only at child logs that have the
 * service-exception status.
 */
package kd.hdtc.hrdi.business.domain.monitor.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ThrowableUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntLogEntityService;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;
import kd.hdtc.hrdi.common.enums.WarnStatusEnum;

/**
 * description: 集成日志领域服务实现
 *
 */
public class IntLogDomainServiceImpl implements IIntLogDomainService {

    private static final Log LOG = LogFactory.getLog(IntLogDomainServiceImpl.class);
    private final IIntLogEntityService iIntLogEntityService = ServiceFactory.getService(IIntLogEntityService.class);
    private final IBizSyncDomainService iBizSyncDomainService = ServiceFactory.getService(IBizSyncDomainService.class);

    /**
     * Fields loaded by queryOneById, queryListByParentIdList and queryListByNumberList, so they
     * are the fields on any record those methods return. updateIntLog saves a record loaded with
     * this list, and every field it sets is in the list.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",",
            "id",
            "number",
            "intsource",
            "parent",
            "batchnumber",
            "operatestatus",
            "errorinfo",
            "errorinfo_tag",
            "retrycount",
            "transtarttime",
            "tranendtime",
            "lastretrytime",
            "selectnumber",
            "selectnumber_tag",
            "startnumber",
            "endnumber",
            "warnstatus"
    );

    /**
     * 保存集成日志
     */
    @Override
    public void saveIntLog(DynamicObject intLog) {
        iIntLogEntityService.save(intLog);
    }

    @Override
    public DynamicObject queryOneById(Long id) {
        return iIntLogEntityService.queryOne(SELECT_COMMON_FIELDS ,id);
    }

    @Override
    public DynamicObject[] query(String selectProperties,Object[] pks) {
        return iIntLogEntityService.query(selectProperties,pks);
    }

    /**
     * 根据集成日志主键，查询出对应的业务异常子日志集合
     *
     * @param parentIntLogList 集成日志主键集合
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryListByParentIdList(List<Long> parentIntLogList) {
        // A null or empty list returns an empty array at once, without running a query.
        if (CollectionUtils.isEmpty(parentIntLogList)) {
            return new DynamicObject[0];
        }
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        // Matches children through the parent's id. Together with the status filter, the result
        // holds only child logs in the service-exception state, not children in other states.
        QFilter parentIdFilter = new QFilter("parent.id", "in", parentIntLogList);
        qFilterList.add(parentIdFilter);
        QFilter statusFilter = new QFilter("operatestatus", "=", OperateStatusEnum.SERVICE_EXCEPTION.getCode());
        qFilterList.add(statusFilter);
        return iIntLogEntityService.query(SELECT_COMMON_FIELDS, qFilterList.toArray(new QFilter[0]));
    }

    /**
     * 根据集成日志编号，查询出对应的集成日志集合
     *
     * @param numberList 集成日志编号集合
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryListByNumberList(Collection<String> numberList) {
        if (CollectionUtils.isEmpty(numberList)) {
            return new DynamicObject[0];
        }
        QFilter numberFilter = new QFilter("number", "in", numberList);
        return iIntLogEntityService.query(SELECT_COMMON_FIELDS,new QFilter[]{numberFilter});
    }

    /**
     * 查询出有异常的父集成日志主键集合
     *
     * @param parentIntLogList 集成日志主键集合
     * @return Set<Long>
     */
    @Override
    public Set<Long> queryWithErrorParentIntLogIdList(List<Long> parentIntLogList) {
        if (CollectionUtils.isEmpty(parentIntLogList)) {
            return new HashSet<>();
        }
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        // Same filters as queryListByParentIdList, but only the parent column is read back,
        // because only parent ids are needed.
        QFilter parentIdFilter = new QFilter("parent", "in", parentIntLogList);
        qFilterList.add(parentIdFilter);
        QFilter statusFilter = new QFilter("operatestatus", "=", OperateStatusEnum.SERVICE_EXCEPTION.getCode());
        qFilterList.add(statusFilter);
        List<DynamicObject> dynamicObjectList
                = iIntLogEntityService.queryOriginalList("parent", qFilterList.toArray(new QFilter[0]));
        // No failed children means an empty set, not null, so callers can use contains() without a
        // null check.
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new HashSet<>();
        }
        // The set removes duplicates: a parent with three failed children gives rows 10, 10, 10
        // and yields {10}.
        return dynamicObjectList.stream().map(dy -> dy.getLong("parent")).collect(Collectors.toSet());
    }

    /**
     * 根据日志主键更新操作状态、异常信息
     */
    @Override
    public void updateIntLog(Long id, String operateStatus, String errorInfo, Date tranEndTime) {
        // The record is reloaded by id rather than taken from the caller, so the changes below are
        // made on its stored field values.
        DynamicObject intLog = queryOneById(id);
        if (null != intLog) {
            intLog.set("tranendtime", tranEndTime);
            // Only ALL_SUCCESS clears the error text. Any other status, including null, stores
            // errorInfo and sets warnstatus to pending warning. The success branch never resets
            // warnstatus.
            if (OperateStatusEnum.ALL_SUCCESS.getCode().equals(operateStatus)) {
                DynamicObjectUtils.setBigText(intLog, "errorinfo", "");
            } else {
                DynamicObjectUtils.setBigText(intLog, "errorinfo", errorInfo);
                // 异常时，将日志的预警状态更新成待预警
                intLog.set("warnstatus", WarnStatusEnum.PENDING_WARNING.getCode());
            }
            // The save runs in its own new transaction. A failure rolls back only this save and
            // logs just the exception message, and the method returns normally, so the caller is
            // never told the update was lost.
            TXHandle txHandle = TX.requiresNew();
            try {
                intLog.set("operatestatus", operateStatus);
                iIntLogEntityService.save(intLog);
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("updateIntLog error:{}", ex.getMessage());
            } finally {
                txHandle.close();
            }
        } else {
            // An unknown id is only logged; nothing is saved or thrown.
            LOG.error("updateIntLog id: {} intLog is null ", id);
        }
    }

    /**
     * 根据日志编号更新预警状态
     */
    @Override
    public void updateIntLogWarnStatus(Collection<String> intNumberList, WarnStatusEnum warnStatus) {
        // Reuses the number query, so a null or empty collection, or numbers with no match, leads
        // to no save and no transaction.
        DynamicObject[] intLogs = queryListByNumberList(intNumberList);
        if (ArrayUtils.isNotEmpty(intLogs)) {
            // Every matched log gets the same status and is saved in one call inside one new
            // transaction, so a failure rolls back all of them together.
            Stream.of(intLogs).forEach(dy -> dy.set("warnstatus", warnStatus.getCode()));
            TXHandle txHandle = TX.requiresNew();
            try {
                iIntLogEntityService.save(intLogs);
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("updateIntLogWarnStatus error:{}", ex.getMessage());
            } finally {
                txHandle.close();
            }
        }
    }

    @Override
    public void updateIntLogRetryCount(DynamicObject intLog) {
        if (null != intLog) {
            // Adds one to the stored count (2 becomes 3) and stamps the current time. Both changes
            // are made on the caller's object before the save, so they stay on it even if the save
            // fails.
            intLog.set("retrycount", intLog.getLong("retrycount") + 1);
            intLog.set("lastretrytime", new Date());
            TXHandle txHandle = TX.requiresNew();
            try {
                iIntLogEntityService.save(intLog);
            } catch (Exception ex) {
                txHandle.markRollback();
                LOG.error("updateIntLogRetryCount error:{}", ex.getMessage());
            } finally {
                txHandle.close();
            }
        } else {
            LOG.error("updateIntLogRetryCount intLog is null ");
        }
    }

    /**
     * 查询需要重试的集成日志数据
     */
    @Override
    public DynamicObject[] queryNeedRetryIntLogList(QFilter[] qFilters, int pageIndex, int pageSize) {
        // Loads straight from hrdi_intlog with its own field list, which holds the fields
        // handleIntLogRetry reads. Ordering by id keeps each page at the same place in the order
        // from one call to the next.
        return BusinessDataServiceHelper.load("hrdi_intlog",
                "id,number,batchnumber,intsource,operatestatus,startnumber,endnumber,selectnumber,selectnumber_tag",
                qFilters,
                "id",
                pageIndex,
                pageSize);
    }

    /**
     * 处理集成日志重试，失败时将日志更新为业务异常
     */
    @Override
    public void handleIntLogRetry(DynamicObject intLog) {
        // The start time is only used for the duration logged on success.
        long start = System.currentTimeMillis();
        try {
            // selectnumber is read as big text. The other values are passed from the record as
            // they are.
            iBizSyncDomainService.bizRetrySync(
                    intLog.getLong("id"),
                    intLog.getDynamicObject("intsource"),
                    intLog.getString("batchnumber"),
                    intLog.getString("startnumber"),
                    intLog.getString("endnumber"),
                    DynamicObjectUtils.getBigText(intLog, "selectnumber")
            );
        } catch (Exception | Error e) {
            // Catching Error as well as Exception means even JVM errors are recorded. The log is
            // stored as a service exception with the full throwable text and the current end time,
            // and updateIntLog marks it pending warning.
            updateIntLog(
                    intLog.getLong("id"),
                    OperateStatusEnum.SERVICE_EXCEPTION.getCode(),
                    ThrowableUtils.toString(e),
                    new Date()
            );
            LOG.error("handleIntLogRetry  error:", e);
            // Returning here skips the duration log, so duration is logged only for successful
            // retries.
            return;
        }
        // Integer division gives whole seconds: 2500 ms logs 2, and anything under 1000 ms logs 0.
        LOG.info("handleIntLogRetry  number:{}  end  cast: {} s", intLog.getString("number"), (System.currentTimeMillis() - start) / 1000);
    }
}
