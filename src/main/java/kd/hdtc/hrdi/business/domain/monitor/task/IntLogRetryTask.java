/*
 * Runs as a scheduled job that retries failed integration log records. Under a distributed lock,
 * execute builds one filter set and counts the matching hrdi_intlog records. It then walks those
 * records in pages of 100 and hands each one to the integration log domain service for retry
 * handling. A record is selected only if it has a parent, its status is the service-exception
 * code, its retry count is at most 10, and its last retry was at least five minutes ago or never
 * happened.
 */
package kd.hdtc.hrdi.business.domain.monitor.task;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;

/**
 * 集成日志重试定时任务
 */
public class IntLogRetryTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(IntLogRetryTask.class);

    private final IIntLogDomainService iIntLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);
    protected final IBaseCommonDomainService iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    /**
     * Records fetched per page; 250 matches give ceil(250 / 100.0) = 3 pages.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * 获取锁的超时时间（毫秒）
     */
    private static final int MS_TIMEOUT = 10000;

    /**
     * 锁标识
     */
    private final DLock lock = DLock.create("IntLogRetryTask",
        ResManager.loadKDString("集成日志重试操作调度任务", "IntLogRetryTask_0", "hdtc-hrdi-business", new Object[]{}));

    /**
     * If the lock is not acquired within MS_TIMEOUT milliseconds, the run returns without doing
     * anything, so overlapping triggers do not process records at the same time.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 使用锁来保证单例执行
        if (lock.tryLock(MS_TIMEOUT)) {
            try {
                long start = System.currentTimeMillis();
                LOG.info("IntLogRetryTask start  map: {}", map);

                // The same filter array drives both the count and every page query.
                QFilter[] qFilters = this.buildQFilter();
                int count = iBaseCommonDomainService.count("hrdi_intlog", qFilters);
                int pageCount = (int)Math.ceil(count / (double)PAGE_SIZE);

                DynamicObject[] intLogs;
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    // The page index is zero-based and is passed to the domain service together
                    // with the page size.
                    intLogs = iIntLogDomainService.queryNeedRetryIntLogList(qFilters, pageIndex, PAGE_SIZE);
                    if (ArrayUtils.isNotEmpty(intLogs)) {
                        Stream.of(intLogs).forEach(iIntLogDomainService::handleIntLogRetry);
                    }
                }

                // Elapsed time is logged in whole seconds, truncated by integer division.
                LOG.info("IntLogRetryTask end  cast: {} s", (System.currentTimeMillis() - start) / 1000);
            } finally {
                // Released in finally so that an exception thrown while handling a retry does not
                // leave the lock held.
                lock.unlock();
            }
        }
    }

    /**
     * 组建过滤条件，四个过滤条件全部满足才能重试
     * 1.必须是子日志（有父级）
     * 2.操作结果是服务异常
     * 3.最后一次重试时间点已经超过5分钟
     * 4.已重试次数不超过10次
     * @return
     */
    private QFilter[] buildQFilter() {
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(16);

        QFilter parentFilter = new QFilter("parent", "is not null", null);
        qFilters.add(parentFilter);

        QFilter operateStatusFilter = new QFilter("operatestatus", "=", OperateStatusEnum.SERVICE_EXCEPTION.getCode());
        qFilters.add(operateStatusFilter);

        // The cut-off is now minus five minutes; a record qualifies if its last retry is at or
        // before the cut-off, or if it was never retried (null), with both cases joined by OR into
        // one filter.
        Date date = DateTimeUtils.addMinute(new Date(), -5L);
        QFilter lastRetryTimeFilter1 = new QFilter("lastretrytime", "<=", date);
        QFilter lastRetryTimeFilter2 = new QFilter("lastretrytime", "is null", null);
        QFilter lastRetryTimeFilter = lastRetryTimeFilter1.or(lastRetryTimeFilter2);
        qFilters.add(lastRetryTimeFilter);

        // The bound is inclusive, so a record whose count is exactly 10 is still selected.
        QFilter retryCountFilter = new QFilter("retrycount", "<=", 10);
        qFilters.add(retryCountFilter);

        return qFilters.toArray(new QFilter[0]);
    }
}
