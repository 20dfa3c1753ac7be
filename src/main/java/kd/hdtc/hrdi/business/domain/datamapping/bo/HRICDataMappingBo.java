/*
 * Turns one batch of mid-table rows that belongs to a data mapping record into data mappings and
 * stores them. It then updates that record's counters and writes a log row. The constructor reads
 * the entity object id from the record's integration source and asks the factory for a matching
 * converter. saveDataMapping filters out incomplete rows, then converts and saves the rest inside
 * a new transaction. On failure it writes the failure counters and log after that transaction
 * closes.
 */
package kd.hdtc.hrdi.business.domain.datamapping.bo;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.IHRICMidTableCovert;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingLogEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingRecordEntityService;
import kd.hdtc.hrdi.common.core.enums.ErrorEnum;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * HRIC数据映射操作对象
 */
public class HRICDataMappingBo {

    private static Log LOG = LogFactory.getLog(HRICDataMappingBo.class);

    private final IDataMappingRecordEntityService dataMappingRecordEntityService = ServiceFactory.getService(IDataMappingRecordEntityService.class);

    private final IDataMappingLogEntityService dataMappingLogEntityService = ServiceFactory.getService(IDataMappingLogEntityService.class);

    private IHRICMidTableCovert midTableCovert;

    /**
     * Its counters are added to on every call to saveDataMapping, so several batches of the same
     * record accumulate on one instance.
     */
    private DynamicObject dataMappingRecord;
    private String entityObjId;

    public HRICDataMappingBo(DynamicObject dataMappingRecord) {
        this.dataMappingRecord = dataMappingRecord;
        entityObjId = dataMappingRecord.getString("intsource.entityobj.id");
        midTableCovert = new DataMappingFactory().getHRICMidTableCovert(entityObjId);
    }

    /**
     * 保存hric数据映射数据
     *
     * @param midTableDataList 中间处理表数据集合
     */
    public void saveDataMapping(List<DynamicObject> midTableDataList) {

        LOG.info("the HRICDataMappingBo operate saveDataMapping start time:{}", System.currentTimeMillis());
        if (CollectionUtils.isEmpty(midTableDataList)) {
            return;
        }

        // The offsets come from the first and last rows in list order, not from the smallest and
        // largest id.
        DynamicObject firstMidTableData = midTableDataList.get(0);
        DynamicObject lastMidTableData = midTableDataList.get(midTableDataList.size() - 1);

        // 1. 忽略来源系统标识或业务ID为空的数据
        List<DynamicObject> effectMidTableDataList = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        // Example: with 10 rows of which 2 lack hricsourcesyskey or hricbizid, ignoreCount is 2
        // and 8 rows go on to conversion.
        int ignoreCount = getEffectMidTableDataList(midTableDataList, effectMidTableDataList);

        // 2. 转换数据并保存
        boolean result = true;
        String errorMessage = "";
        TXHandle txHandle = null;
        try {
            // A new transaction keeps the mapping save, the record update and the success log
            // together, apart from any transaction the caller holds.
            txHandle = TX.requiresNew();

            LOG.info("the HRICDataMappingBo operate saveDataMapping covertDataMapping time:{}", System.currentTimeMillis());
            List<DataMapping> dataMappings = covertDataMapping(effectMidTableDataList);

            LOG.info("the HRICDataMappingBo operate saveDataMapping EntityObjDataMappingBo save");
            // When every row was ignored or the converter returned nothing, the save is skipped,
            // since EntityObjDataMappingBo throws on an empty list.
            if (CollectionUtils.isNotEmpty(dataMappings)) {
                new EntityObjDataMappingBo(dataMappings).save();
            }

            // With the example batch, successcount grows by 8 and ignorecount by 2, startoffset
            // becomes the last row's id, and the log counts all 10 rows with status 1.
            saveDataMappingRecord(String.valueOf(lastMidTableData.getLong("id")), effectMidTableDataList.size(), 0, ignoreCount);
            saveDataMappingLog(String.valueOf(firstMidTableData.getLong("id")), String.valueOf(lastMidTableData.getLong("id")), dataMappingRecord, null, "1", midTableDataList.size());
        } catch (Exception exception) {
            LOG.info("the HRICDataMappingBo operate saveDataMapping has error");
            LOG.error(exception);
            result = false;
            errorMessage = exception.toString();
            if (txHandle != null) {
                // Rolling back discards everything written in this transaction, including the
                // success record and log if they were already saved.
                txHandle.markRollback();
            }
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }

        // The failure record and log are written after the transaction is closed, so the rollback
        // does not remove them. With the example batch, failcount grows by 8, ignorecount by 2,
        // and the log stores the exception text with status 0.
        if (!result) {
            saveDataMappingRecord(String.valueOf(lastMidTableData.getLong("id")), 0, effectMidTableDataList.size(), ignoreCount);
            saveDataMappingLog(String.valueOf(firstMidTableData.getLong("id")), String.valueOf(lastMidTableData.getLong("id")), dataMappingRecord, errorMessage, "0", midTableDataList.size());
        }
    }

    /**
     * 数据映射完成后将数据映射记录置为处理完成
     *
     * @param dataMappingRecord 数据映射记录
     */
    public void saveDataMappingFinish(DynamicObject dataMappingRecord) {
        // Works on the record passed in rather than the constructor's record, setting handlestatus
        // to 1 and stamping the current user and time.
        dataMappingRecord.set("handlestatus", "1");
        dataMappingRecord.set("modifier", RequestContext.get().getCurrUserId());
        dataMappingRecord.set("modifytime", new Date());
        dataMappingRecordEntityService.save(dataMappingRecord);
    }

    /**
     * 获取中间处理表操作类
     *
     * @return 中间表操作对象
     */
    public IHRICMidTableCovert getMidTableCovert() {
        return midTableCovert;
    }

    /**
     * 转换数据
     *
     * @param midTableDataList 中间处理表数据集合
     * @return 数据映射集合
     */
    public List<DataMapping> covertDataMapping(List<DynamicObject> midTableDataList) {
        // Thrown when the factory returned no converter for this record's entity object.
        if (midTableCovert == null) {
            throw new HRDIBizException(ErrorEnum.MIDTABLECOVERT_NOT_EXIST_ERROR);
        }
        return midTableCovert.covert(entityObjId, midTableDataList, dataMappingRecord.getString("relationinfo"));
    }

    /**
     * 获取元数据所属应用标识
     *
     * @param entityObjId 元数据标识
     * @return 应用标识
     */
    private String getAppNumber(String entityObjId) {
        if (!MetadataUtils.isExist(entityObjId)) {
            throw new HRDIBizException(ErrorEnum.METADATA_NOT_EXIST_ERROR, entityObjId);
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityObjId);
        return dataEntityType.getBizAppNumber();
    }

    /**
     * 保存数据映射记录
     *
     * @param startOffset  起始偏移量
     * @param successCount 成功数量
     * @param failCount    失败数量
     * @param ignoreCount  忽略数量
     */
    private void saveDataMappingRecord(String startOffset, int successCount, int failCount, int ignoreCount) {
        // Counts are added to the values already on the record, so repeated batches accumulate,
        // while startoffset is overwritten with the latest batch's last id.
        dataMappingRecord.set("startoffset", startOffset);
        dataMappingRecord.set("successcount", dataMappingRecord.getInt("successcount") + successCount);
        dataMappingRecord.set("failcount", dataMappingRecord.getInt("failcount") + failCount);
        dataMappingRecord.set("ignorecount", dataMappingRecord.getInt("ignorecount") + ignoreCount);
        dataMappingRecordEntityService.save(dataMappingRecord);
    }

    /**
     * 筛选数据集合
     *
     * @param midTableDataList          中间处理表数据集合
     * @param effectMidTableDataList 需要转换的生效中间表数据集合
     * @return 忽略中间表数据数量
     */
    private int getEffectMidTableDataList(List<DynamicObject> midTableDataList, List<DynamicObject> effectMidTableDataList) {
        // Rows with an empty hricsourcesyskey or hricbizid are counted and left out. The rest are
        // appended to the caller's list in their original order.
        int ignoreCount = 0;
        for (DynamicObject midTableData : midTableDataList) {
            String sourceSysKey = midTableData.getString("hricsourcesyskey");
            String bizId = midTableData.getString("hricbizid");
            if (StringUtils.isEmpty(sourceSysKey) || StringUtils.isEmpty(bizId)) {
                ignoreCount += 1;
                continue;
            }
            effectMidTableDataList.add(midTableData);
        }
        return ignoreCount;
    }

    /**
     * 保存数据映射日志
     *
     * @param startOffset       起始偏移量
     * @param endOffset         结束偏移量
     * @param dataMappingRecord 数据映射记录
     * @param errorMessage      错误信息
     * @param handleStatus      处理状态
     * @param handleCount       处理数量
     */
    private void saveDataMappingLog(String startOffset, String endOffset, DynamicObject dataMappingRecord, String errorMessage, String handleStatus, int handleCount) {
        // Each call creates a new log row with a fresh id linked to the record, so every batch
        // leaves its own entry.
        DynamicObject dynamicObject = dataMappingLogEntityService.generateEmptyDynamicObject();
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("datamaprecord", dataMappingRecord);
        dynamicObject.set("startoffset", startOffset);
        dynamicObject.set("endoffset", endOffset);
        // A null or empty message, as on the success path, leaves both error fields unset.
        if (StringUtils.isNotEmpty(errorMessage)) {
            // errorinfo keeps at most 255 characters while errorinfo_tag keeps the full text. For
            // example, a 300-character message stores only its first 255 characters in errorinfo.
            if (errorMessage.length() > 255) {
                dynamicObject.set("errorinfo", errorMessage.substring(0, 255));
            } else {
                dynamicObject.set("errorinfo", errorMessage);
            }
            dynamicObject.set("errorinfo_tag", errorMessage);
        }
        dynamicObject.set("handlecount", handleCount);
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        dynamicObject.set("handlestatus", handleStatus);
        dataMappingLogEntityService.save(dynamicObject);
    }

}
