/*
 * Drives the sync of intermediate-table rows into a business entity, one page at a time. The
 * builder supplies the fields, and the constructor prepares a parent log with processing status
 * and a zero count. syncBiz counts matching rows with buildQFilter, sizes the pages in initPage
 * and saves the parent log with that count. It then runs one BizDataSyncHandleBo per page, passing
 * itself to each. Finally it updates the log status from resultBo's fail count and derives the
 * success count as the total minus failures.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bo.IntLogBuilder;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;

public class BizDataSyncBo  extends PageSizeBo {
    private static final Log LOG = LogFactory.getLog(BizDataSyncBo.class);
    protected final IBaseCommonDomainService iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    protected final IIntLogDomainService iIntLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);

    /**
     * 业务数据中间表实体，比如：人员信息中间表
     */
    protected String midTableNumber;
    /**
     * 业务数据实体，比如：人员信息实体
     */
    protected String bizEntityNumber;

    protected String synType;
    /**
     * 集成批次号
     */
    protected String batchNumber;

    /**
     * 业务数据中间表集合, 可根据指定id来获取中间表数据
     */
    protected List<Long> intMiddleIdList;
    /**
     * Result shared across all pages. getParentOperateStatus and syncBiz read its fail count after
     * every page has run.
     */
    protected BizDataSyncResultBo resultBo;

    /**
     * 业务数据中间表数据
     */
    protected DynamicObject[] midTableDyns;

    /**
     * syncBiz saves this log first and later reads its id to update the status, so the id must be
     * available after saveIntLog.
     */
    protected DynamicObject parentIntLog;


    protected BizDataSyncBo(BizDataSyncBoBuilder builder) {
        this.midTableNumber = builder.getMidTableNumber();
        this.bizEntityNumber = builder.getBizEntityNumber();
        this.batchNumber = builder.getBatchNumber();
        this.intMiddleIdList = builder.getIntMiddleIdList();
        this.midTableDyns = builder.getMidTableDyns();
        this.synType = builder.getSynType();
        this.resultBo = new BizDataSyncResultBo();
        // The real data count is filled in by syncBiz just before saving.
        this.parentIntLog = new IntLogBuilder()
                .setEntityNumber(bizEntityNumber)
                .setBatchNumber(batchNumber)
                .setOperateStatus(OperateStatusEnum.PROCCESSING.getCode())
                .setDataCount(0L)
                .build();
    }

    public String getSynType() {
        return synType;
    }

    /**
     * 同步中间表到业务表
     *
     */
    public BizDataSyncResultBo syncBiz() {
        LOG.info(ResManager.loadKDString("HRDI同步业务数据分页处理， midTableNumber = {}, bizEntityNumber={}, batchNumber= {},",
                "BizDataSyncBo1", "hdtc-hrdi-business", new Object[0]), this.midTableNumber, this.bizEntityNumber, this.batchNumber);

        // Must run before the log is saved and before the loop, because it sets the count and
        // pageCount that both rely on.
        initPage();
        LOG.info("save midTable, count={}", this.getCount());
        //插入父类日志
        parentIntLog.set("datacount", this.getCount());
        iIntLogDomainService.saveIntLog(parentIntLog);
        // pageIndex starts at 0 in PageSizeBo and is advanced only here. For example, a count of
        // 2500 gives pageCount 3, so pages 0, 1 and 2 are handled.
        while (pageIndex < this.getPageCount()) {
            BizDataSyncHandleBo bizDataSyncHandleBo = new BizDataSyncHandleBo(this);
            bizDataSyncHandleBo.doSync();
            pageIndex++;
        }
        // The parent log is marked by the failures of all pages: none, some or every row.
        iIntLogDomainService.updateIntLog(parentIntLog.getLong("id"),
                getParentOperateStatus().getCode(),
                "", new Date());

        // e.g. 2500 rows with 40 failures gives a success count of 2460.
        resultBo.setSuccessCount(this.getCount() - resultBo.getFailCount());

        return resultBo;
    }


    /**
     * With a count of 100: failCount 0 is all-success, 30 is partial success, and 100 or more is
     * all-fail.
     */
    protected OperateStatusEnum getParentOperateStatus() {
        long failCount = resultBo.getFailCount();
        if (failCount == 0) {
            return OperateStatusEnum.ALL_SUCCESS;
        }
        return failCount >= this.getCount() ? OperateStatusEnum.ALL_FAIL : OperateStatusEnum.PARTIALL_SUCCESS;
    }

    @Override
    public void initPage() {
        QFilter qFilter = buildQFilter();
        // The count comes from the intermediate table using buildQFilter's conditions.
        // super.initPage then turns it into pageCount.
        this.setCount(iBaseCommonDomainService.count(midTableNumber, qFilter.toArray()));
        super.initPage();
    }

    protected QFilter buildQFilter(){
        // 只处理集成状态为0和1且非异常的数据
        QFilter intStatusFilter = new QFilter("hrdiintstatus","in", Arrays.asList("1", "0"));
        QFilter isExceptionFilter = new QFilter("is_exception","=", false);
        // The results of and() are discarded. The conditions accumulate on intStatusFilter itself,
        // which is the filter returned.
        intStatusFilter.and(isExceptionFilter);
        // With no batch number, rows from every batch that pass the status and exception
        // conditions are included.
        if (StringUtils.isNotEmpty(batchNumber)) {
            QFilter batchFilter = new QFilter("hrdibatchnumber", "=", batchNumber);
            intStatusFilter.and(batchFilter);
        }
        // 指定id集合
        if (CollectionUtils.isNotEmpty(intMiddleIdList)) {
            QFilter idFilter = new QFilter("id", "in", intMiddleIdList);
            intStatusFilter.and(idFilter);
        }
        return intStatusFilter;
    }


    public String getMidTableNumber() {
        return midTableNumber;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public BizDataSyncResultBo getResultBo() {
        return resultBo;
    }

    public void setResultBo(BizDataSyncResultBo resultBo) {
        this.resultBo = resultBo;
    }

    /**
     * Rows preset through the builder. The paged syncBiz in this class does not read them.
     */
    public DynamicObject[] getMidTableDyns() {
        return midTableDyns;
    }
}
