/*
 * Retries selected middle-table rows through the business sync service. execute takes row ids and
 * a middle-table number from the job parameters, loads the id and batch number of those rows, and
 * groups them by batch number. It then calls bizSync once per batch as a manual middle-table
 * retry. Progress counts batches, and errors are logged before the task reports 99.
 */
package kd.hdtc.hrdi.business.task.intlog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.common.enums.SynTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntMidTableTask extends AbstractTask {

    private static Log LOG = LogFactory.getLog(IntMidTableTask.class);

    private static final String DEFAULT_FIELD = "id, hrdibatchnumber";

    private final IBizSyncDomainService bizSyncDomainService = ServiceFactory.getService(IBizSyncDomainService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("the IntMidTableTask start time: {}", System.currentTimeMillis());
        Object intLogIds = map.get("intMidIds");
        Object midTable = map.get("midTableNumber");
        // Both parameters are required; if either is missing nothing is queried.
        if (intLogIds == null || midTable == null) {
            LOG.error("the IntMidTableTask params has error,intLogIds is {}, midTable is {}",
                    intLogIds, midTable);
            // 任务结束
            doFinish();
            return;
        }
        List<Long> ids = (List<Long>) intLogIds;
        String midTableNumber = (String) midTable;
        // 根据中间表ID执行数据处理
        try {
            HRBaseServiceHelper midTableServiceHelper = new HRBaseServiceHelper(midTableNumber);
            // Ids with no row in this table are absent from the result, so they are neither synced
            // nor counted.
            DynamicObject[] midTableData = midTableServiceHelper.query(DEFAULT_FIELD, new QFilter[]{new QFilter("id", "in", ids)});
            // Rows are grouped by hrdibatchnumber; a row without one makes Collectors.groupingBy
            // throw NullPointerException, which the catch below logs, so no batch is synced.
            if (ArrayUtils.isNotEmpty(midTableData)) {
                // 按批次号拆分中间表ID
                Map<String, List<DynamicObject>> batchNumberDyListMap = Arrays.stream(midTableData)
                        .collect(Collectors.groupingBy(dy -> dy.getString("hrdibatchnumber")));
                // 进度
                int totalCount = batchNumberDyListMap.size();
                // totalCount is the number of batches, e.g. ten rows in two batches give 50 after
                // the first bizSync and 99 after the second.
                AtomicInteger handleCount = new AtomicInteger();
                batchNumberDyListMap.forEach((batchNumber, dyList) -> {
                    // 按批次号处理
                    List<Long> intMiddleIdList = dyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
                    bizSyncDomainService.bizSync(midTableNumber, batchNumber, intMiddleIdList, null,
                            SynTypeEnum.MIDDLE_MANUAL_RETRY.getCode());
                    handleCount.getAndIncrement();
                    // 更新进度
                    feedbackProgress(getProgressValue(totalCount, handleCount.get()));
                });
            }
        } catch (Exception exception) {
            // An exception in one batch's sync skips the batches after it; doFinish still runs.
            LOG.error(exception);
        }
        // 任务结束
        doFinish();
    }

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
        // Unlike the other tasks, 100 is capped to 99 only when count equals the total: 199 of 200
        // rounds 0.995 to 1.00 and returns 100.
        BigDecimal countBig = new BigDecimal(count);
        BigDecimal totalBig = new BigDecimal(totalCount);
        if (totalBig.compareTo(new BigDecimal(0)) == 0) {
            return 99;
        }
        if (count == 0) {
            return count;
        }
        BigDecimal result = countBig.divide(totalBig, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
        if (result.compareTo(new BigDecimal(100)) == 0) {
            if (totalBig.subtract(countBig).compareTo(new BigDecimal(0)) == 0) {
                return 99;
            }
        }
        return result.intValue();
    }
}
