/*
 * Re-runs synchronization for intermediate-table rows that were earlier marked as exceptions. The
 * rows are narrowed either to a chosen list of external business numbers or to a number range, and
 * optionally to one batch. The constructor loads the parent integration log by id and splits the
 * comma-separated selection. syncBiz then pages the data, hands this object to BizDataSyncHandleBo
 * for the retry, and derives the success count from the total minus the failures recorded in
 * resultBo.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncBo;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncBoBuilder;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncHandleBo;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncResultBo;

/**
 * 重试同步业务数据BO
 */
public class BizDataRetrySyncBo extends BizDataSyncBo {

    private static final Log LOG = LogFactory.getLog(BizDataRetrySyncBo.class);

    private String startNumber;
    private String endNumber;
    /**
     * Set only when the constructor's selection string is non-empty; when set, it takes precedence
     * over the start/end range in buildQFilter.
     */
    private String[] selectNumbers;

    public BizDataRetrySyncBo(Long intLogId, BizDataSyncBoBuilder bizDataSyncBoBuilder, String startNumber,
        String endNumber, String selectNumber) {
        super(bizDataSyncBoBuilder);
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        this.parentIntLog = iIntLogDomainService.queryOneById(intLogId);
        // A selection such as "A1,A2" becomes two numbers. An empty or null selection leaves the
        // array unset, so the range filter applies.
        if (StringUtils.isNotEmpty(selectNumber)) {
            this.selectNumbers = selectNumber.split(",");
        }
        this.resultBo = new BizDataSyncResultBo();
    }

    @Override
    public BizDataSyncResultBo syncBiz() {
        // Paging is initialized before the count is logged and used for the success total.
        initPage();
        LOG.info(ResManager.loadKDString(
            "HRDI同步业务数据分页处理， midTableNumber = {}, bizEntityNumber={}, batchNumber= {}, count={}, ",
            "BizSyncDomainServiceImpl1", "hdtc-hrdi-business", new Object[0]), midTableNumber, bizEntityNumber,
            batchNumber, getCount());
        // 处理同步
        new BizDataSyncHandleBo(this).doRetrySync();

        // 处理完成后记录成功数量
        resultBo.setSuccessCount(getCount() - resultBo.getFailCount());
        // The success count set above is total rows minus the failures recorded during the retry,
        // so 100 rows with 7 failures gives 93.
        return resultBo;
    }

    /**
     * 构造查询中间表数据Filter
     *
     * @return QFilter
     */
    @Override
    public QFilter buildQFilter() {
        // 异常数据
        QFilter isExceptionFilter = new QFilter("is_exception","=",true);

        // 传入状态为1或0
        QFilter intStatusFilter = new QFilter("hrdiintstatus","in", Arrays.asList("1", "0"));
        // Each condition is chained onto isExceptionFilter, which is the object returned at the
        // end.
        isExceptionFilter.and(intStatusFilter);

        // 存在批次号, 查询批次号对应的数据
        if (StringUtils.isNotEmpty(batchNumber)) {
            QFilter batchFilter = new QFilter("hrdibatchnumber","=", batchNumber);
            isExceptionFilter.and(batchFilter);
        }

        // 存在选择的外部业务标识
        if (ArrayUtils.isNotEmpty(selectNumbers)) {
            // An explicit selection replaces the range: the range bounds are added only when no
            // numbers were selected.
            QFilter numberFilter = new QFilter("hrdinumber","in", selectNumbers);
            isExceptionFilter.and(numberFilter);
        } else {
            // 按照外部业务标识区间查询
            QFilter startNumberFilter = new QFilter("hrdinumber",">=", startNumber);
            // Both bounds are inclusive string comparisons, so start "E001" and end "E010" keep
            // E001 through E010.
            isExceptionFilter.and(startNumberFilter);
            QFilter numberFilter = new QFilter("hrdinumber","<=", endNumber);
            isExceptionFilter.and(numberFilter);
        }
        return isExceptionFilter;
    }
}
