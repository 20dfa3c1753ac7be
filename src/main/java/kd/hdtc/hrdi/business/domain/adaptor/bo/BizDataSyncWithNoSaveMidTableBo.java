/*
 * Syncs rows handed over in memory through the builder, without querying the intermediate table
 * and without paging. The count is the length of the given array. The parent log is saved with
 * that count, a single BizDataSyncWithNoSaveMidTableHandleBo processes all rows, and then the log
 * status and success count are set from the shared result's failures, as in the parent class.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;

public class BizDataSyncWithNoSaveMidTableBo extends BizDataSyncBo{
    private static final Log LOG = LogFactory.getLog(BizDataSyncWithNoSaveMidTableBo.class);



    public BizDataSyncWithNoSaveMidTableBo(BizDataSyncBoBuilder bizDataSyncBoBuilder) {
        super(bizDataSyncBoBuilder);
        // Replaces the result object the parent constructor already created with another empty
        // one.
        this.resultBo = new BizDataSyncResultBo();
    }

    /**
     * 同步中间表数据到业务表，不保存中间表
     *
     */
    @Override
    public BizDataSyncResultBo syncBiz() {
        LOG.info(ResManager.loadKDString("HRDI同步业务数据分页处理， midTableNumber = {}, bizEntityNumber={}, batchNumber= {},",
                "BizDataSyncBo1", "hdtc-hrdi-business", new Object[0]), this.midTableNumber, this.bizEntityNumber, this.batchNumber);

        // midTableDyns must be non-null. initPage is not called, so pageCount stays 0 in this
        // mode.
        this.setCount(this.midTableDyns.length);
        parentIntLog.set("datacount", this.getCount());
        // The parent log is saved marked all-success before any row is processed, and updated
        // with the rows' outcome afterwards.
        parentIntLog.set("operatestatus", OperateStatusEnum.ALL_SUCCESS.getCode());
        //插入父类日志
        iIntLogDomainService.saveIntLog(parentIntLog);
        LOG.info("do not save midTable, count={}", this.getCount());
        BizDataSyncWithNoSaveMidTableHandleBo bizDataSyncHandleBo = new BizDataSyncWithNoSaveMidTableHandleBo(this);
        bizDataSyncHandleBo.doSync();
        iIntLogDomainService.updateIntLog(parentIntLog.getLong("id"), getParentOperateStatus().getCode(), "", new Date());

        resultBo.setSuccessCount(this.getCount() - resultBo.getFailCount());
        return resultBo;
    }
}
