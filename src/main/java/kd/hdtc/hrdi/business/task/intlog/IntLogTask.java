/*
 * Retries integration log tasks chosen by id. execute splits the queried logs into parents and
 * children, then collects every child of each given parent and groups all children by parent id.
 * It marks them processing and saves them in one batch, then runs the retry for each child in
 * turn. Progress is reported after each parent group finishes, and any exception is logged before
 * the task ends with 99 like every other path.
 */
package kd.hdtc.hrdi.business.task.intlog;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntLogEntityService;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;

public class IntLogTask extends AbstractTask {

    private static Log LOG = LogFactory.getLog(IntLogTask.class);

    /**
     * Only these fields are loaded for the given ids; id, parent and operatestatus are the ones
     * this class reads or sets.
     */
    private static final String DEFAULT_PROPERTIES = "id, parent, intsource, batchnumber, " +
            "startnumber, endnumber, selectnumber, selectnumber_tag, operatestatus";

    private final IIntLogDomainService intLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);

    private final IIntLogEntityService intLogEntityService = ServiceFactory.getService(IIntLogEntityService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("the IntLogTask start time: {}", System.currentTimeMillis());
        Object intLogIds = map.get("intLogIds");
        if (intLogIds == null) {
            LOG.error("the IntLogTask has error: this intLogIds is null");
            // 任务结束
            doFinish();
            return;
        }
        // The parameter is cast without checking element types; a value that is not a List fails
        // with ClassCastException here, outside the try block.
        List<Long> ids = (List<Long>) intLogIds;
        // 查询子任务基本数据
        try {
            DynamicObject[] intLogList = intLogDomainService.query(DEFAULT_PROPERTIES, ids.toArray());
            // 已经处理的日志任务id
            Set<Long> hasHandleIntLogIds = Sets.newHashSetWithExpectedSize(intLogList.length);
            // 日志任务列表
            List<DynamicObject> childIntLogs = Lists.newArrayListWithExpectedSize(intLogList.length);
            // parentChildMap holds the children to retry per parent id, and parentIds holds the
            // given logs that have no parent; 16 is only an initial capacity.
            Map<Long, List<DynamicObject>> parentChildMap = Maps.newHashMapWithExpectedSize(16);
            Set<Long> parentIds = Sets.newHashSetWithExpectedSize(16);
            // A log without a parent is treated as a parent whose children are fetched later; a
            // log with a parent is queued directly and its id remembered.
            Arrays.stream(intLogList).forEach(intLog -> {
                DynamicObject parent = intLog.getDynamicObject("parent");
                if (parent == null) {
                    parentIds.add(intLog.getLong("id"));
                } else {
                    // 处理过的子任务不进行查询
                    long parentId = parent.getLong("id");
                    // 按父任务id拆分子任务
                    List<DynamicObject> childList = parentChildMap.computeIfAbsent(parentId, key -> new ArrayList<>());
                    childList.add(intLog);
                    hasHandleIntLogIds.add(intLog.getLong("id"));
                    intLog.set("operatestatus", OperateStatusEnum.PROCCESSING.getCode());
                    childIntLogs.add(intLog);
                }
            });
            // Example: for ids {P, C1}, where P has children C1 and C2, the first pass queues C1
            // and this query returns C1 and C2. C1 is skipped as already handled, so childIntLogs
            // ends as [C1, C2].
            DynamicObject[] dynamicObjects = intLogDomainService.queryListByParentIdList(new ArrayList<>(parentIds));
            if (ArrayUtils.isNotEmpty(dynamicObjects)) {
                Stream.of(dynamicObjects).forEach(intLog -> {
                    // 避免前端传递了父任务和子任务，导致任务重复处理
                    if (!hasHandleIntLogIds.contains(intLog.getLong("id"))) {
                        // 按父任务id拆分子任务
                        List<DynamicObject> childList = parentChildMap.computeIfAbsent(intLog.getLong("parent.id"), key -> new ArrayList<>());
                        childList.add(intLog);
                        intLog.set("operatestatus", OperateStatusEnum.PROCCESSING.getCode());
                        childIntLogs.add(intLog);
                    }
                });
            }
            if (CollectionUtils.isNotEmpty(childIntLogs)) {
                // All children are saved with the processing status before any retry starts.
                intLogEntityService.save(childIntLogs.toArray(new DynamicObject[0]));
            }
            if (CollectionUtils.isNotEmpty(parentChildMap)) {
                // 更新任务进度
                int totalCount = childIntLogs.size();
                // totalCount counts children, not parents, and progress is sent once per parent
                // group, e.g. groups of 3 and 1 give 3/4 = 75 and then 4/4 capped to 99. The
                // counter is an AtomicInteger because the lambda cannot change a local int.
                AtomicInteger handleCount = new AtomicInteger();
                parentChildMap.forEach((parentId, childList) -> {
                    for (DynamicObject intLog : childList) {
                        // Children are retried one at a time, in list order within each group.
                        intLogDomainService.handleIntLogRetry(intLog);
                        handleCount.getAndIncrement();
                    }
                    feedbackProgress(getProgressValue(totalCount, handleCount.get()));
                });
            }
        } catch (Exception exception) {
            // A failure at any point stops the remaining retries, and the task still reports 99
            // below.
            LOG.error(exception);
        }
        // 任务结束
        doFinish();
    }

    /**
     * Sends a fixed 99 as the last progress value.
     */
    private void doFinish() {
        //任务结束
        feedbackProgress(99);
    }

    /**
     * 获取进度
     *
     * @param totalCount：总任务数
     * @param count：任务处理数
     * @return int
     */
    private int getProgressValue(int totalCount, int count) {
        // Returns a percentage from 0 to 99, e.g. 1 of 4 gives 0.25 × 100 = 25; a zero total is
        // shown as 99 and a result rounding to 100 is capped at 99.
        BigDecimal countBig = new BigDecimal(count);
        BigDecimal totalBig = new BigDecimal(totalCount);
        if (totalBig.compareTo(new BigDecimal(0)) == 0) {
            return 99;
        }
        if (count == 0) {
            return count;
        }
        // intValue truncates, e.g. 2 of 3 gives 0.67 × 100 = 67.00, so 67.
        BigDecimal result = countBig.divide(totalBig, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
        if (result.compareTo(new BigDecimal(100)) == 0) {
            return 99;
        }
        return result.intValue();
    }
}
