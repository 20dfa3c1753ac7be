/*
 * Adapts the page handle to rows that exist only in memory. It returns the rows held by the owning
 * sync object instead of reading the table, makes the error and duplicate-status writes to the
 * intermediate table do nothing, and builds the sync result from the row results in
 * IntBizSyncContext.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;

public class BizDataSyncWithNoSaveMidTableHandleBo extends  BizDataSyncHandleBo{
    private static final Log LOG = LogFactory.getLog(BizDataSyncWithNoSaveMidTableHandleBo.class);


    public BizDataSyncWithNoSaveMidTableHandleBo(BizDataSyncBo bizDataSyncBo) {
        super(bizDataSyncBo);
    }

    @Override
    public DynamicObject[] getMidTableData(){
       // Returns the whole array whatever the page index is.
       return getBizDataSyncBo().getMidTableDyns();
    }

    /**
     * 更新中间表校验失败信息
     *
     * @param errorMidTableDataList 校验失败的数据列表
     */
    @Override
    public void updateMidTableErrorInfo(List<DynamicObject> errorMidTableDataList) {
        // 此模式不保存中间表数据，无需更新中间表
    }


    @Override
    protected void saveRepeatDataStatus(List<DynamicObject> repeatDynList) {
        // 此模式不保存中间表数据，重复数据不写入中间表
    }

    @Override
    public void resultHandle(){
        LOG.info("BizDataSyncHandleBo resultHandle start.");
        // The row results come from the current IntBizSyncContext, which is expected to hold what
        // doSync collected. No intermediate-table status is written before the result is built.
        List<IntRowResult> intRowResultList = IntBizSyncContext.get().getIntRowResultList();
        // 返回结果
        buildSyncResult(intRowResultList);

    }
}
