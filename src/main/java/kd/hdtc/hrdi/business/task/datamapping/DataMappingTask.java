/*
 * Runs a scheduled job that builds data mapping records for one batch and fills them from
 * middle-table data. execute reads the batch number and interface source ids from the job
 * parameters and turns each source into a DataMappingRecordParam. The record service then creates
 * the batch's records and returns them, and for each record the task pages rows out of its middle
 * table into an HRICDataMappingBo. Progress is rows handled against the summed totalcount of all
 * records, and every exit path, early or normal, ends by reporting 99 through doFinish.
 */
package kd.hdtc.hrdi.business.task.datamapping;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IHricMidtableTplEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingRecordDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.bo.HRICDataMappingBo;
import kd.hdtc.hrdi.business.domain.datamapping.param.DataMappingRecordParam;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;

/**
 * 初始化数据档案关系处理定时任务
 */
public class DataMappingTask extends AbstractTask {

    private static Log LOG = LogFactory.getLog(DataMappingTask.class);

    /**
     * The four services are looked up once, when the task object is built, and are used only by
     * execute and getDataMappingRecordParams.
     */
    private IDataMappingRecordDomainService dataMappingRecordDomainService = ServiceFactory.getService(IDataMappingRecordDomainService.class);

    private IHricMidtableTplEntityService midTableTplEntityService = ServiceFactory.getService(IHricMidtableTplEntityService.class);

    private IIntSourceDomainService intSourceDomainService = ServiceFactory.getService(IIntSourceDomainService.class);

    private IHRDIBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);

    /**
     * @param requestContext 调用抬头
     * @param map            参数
     * @throws KDException
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("handle task of DataMappingTask has start time: {}", System.currentTimeMillis());
        // The batch number is required: without it the task reports 99 and stops before anything
        // is read or written. Any non-null value is used through String.valueOf, so it becomes a
        // string key for both creating and querying records.
        Object batchNumber = map.get("batchnumber");
        if (batchNumber == null) {
            LOG.error("handle task of DataMappingTask has error: this batchNumber is null");
            doFinish();
            return;
        }
        // 通过接口id获取初始化数据档案关系任务对象
        List<DataMappingRecordParam> dataMappingRecordParams = getDataMappingRecordParams(map.get("intSourceIds"));
        // getDataMappingRecordParams returns null when no ids were passed or no source matched
        // them, and an empty list when no source has init entity objects.
        if (CollectionUtils.isEmpty(dataMappingRecordParams)) {
            LOG.error("handle task of DataMappingTask has finish, the reason is the dataMappingRecordParams is empty");
            doFinish();
            return;
        }
        // Records must exist before the next line queries them back by the same batch number; the
        // loop below works only on what that query returns.
        dataMappingRecordDomainService.initDataMappingRecord(String.valueOf(batchNumber), dataMappingRecordParams);
        DynamicObject[] dynamicObjects = dataMappingRecordDomainService.queryDataMappingRecord(String.valueOf(batchNumber));
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            LOG.error("handle task of DataMappingTask has finish, the reason is the dynamicObjects is empty");
            doFinish();
            return;
        }
        // The page size comes from base configuration and is parsed with Integer.parseInt inside
        // the loop, so a missing or non-numeric value throws NumberFormatException on the first
        // read.
        String pageSize = baseConfigDomainService.queryBaseConfigValueByNumber("init.data.mapping.max.count");
        LOG.info("the queryBaseConfigValue pageSize is : {}", pageSize);
        // 任务处理总数
        int totalCount = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getInt("totalcount"))
                .reduce(Integer::sum).orElse(0);
        // totalCount sums totalcount over every queried record, including ones skipped below, e.g.
        // records of 120 and 80 give 200. handleCount keeps growing across records, so progress
        // covers the whole batch rather than one record.
        int handleCount = 0;
        for (DynamicObject dataMappingRecord : dynamicObjects) {
            String entityObj = dataMappingRecord.getString("intsource.entityobj.id");
            // Records whose interface source has no entity object are skipped without reading
            // their middle table.
            if (StringUtils.isEmpty(entityObj)) {
                continue;
            }
            HRICDataMappingBo dataMappingBo = new HRICDataMappingBo(dataMappingRecord);
            // dbCount is the record's expected row total and count the rows read for it so far;
            // together they bound the paging loop.
            int dbCount = dataMappingRecord.getInt("totalcount");
            int count = 0;
            int temCount;
            String midTableNumber = dataMappingRecord.getString("midtablenumber");
            do {
                // Each read asks for the fields the record's middle-table converter needs, between
                // the record's start and end offsets, and at most pageSize rows. The offsets are
                // stored as strings and parsed to long on every pass.
                DynamicObject[] midTableDataList = midTableTplEntityService.getMidTableDataList(midTableNumber,
                        dataMappingBo.getMidTableCovert().queryFields(),
                        Long.valueOf(Long.parseLong(dataMappingRecord.getString("startoffset"))),
                        Long.valueOf(Long.parseLong(dataMappingRecord.getString("endoffset"))),
                        Integer.parseInt(pageSize));
                temCount = midTableDataList.length;
                if (temCount == 0) {
                    // saveDataMappingFinish is called only when a read returns no rows.
                    dataMappingBo.saveDataMappingFinish(dataMappingRecord);
                } else {
                    LOG.info("handle task of DataMappingTask to saveDataMapping start: {}", System.currentTimeMillis());
                    dataMappingBo.saveDataMapping(Arrays.asList(midTableDataList));
                    // The loop repeats while the last read returned rows and count has not passed
                    // dbCount. For example, with dbCount 250 and reads of 100 rows, count goes
                    // 100, 200, 300 and the loop stops after the third read; an empty read ends it
                    // at once.
                    count += temCount;
                    handleCount += temCount;
                    // 更新进度
                    feedbackProgress(getProgressValue(totalCount, handleCount));
                }
            } while (dbCount >= count && temCount > 0);
        }
        // The normal end reports 99, the same value as the early exits.
        doFinish();
        LOG.info("handle task of DataMappingTask has ent time: {}", System.currentTimeMillis());
    }

    /**
     * Builds one param for each interface source that has a middle-table config with at least one
     * init entity object; other sources are dropped without a log line. Returns null when the
     * argument is null or no source is found for the ids. The argument is cast to List<Long>
     * unchecked, so element types are not verified here.
     */
    private List<DataMappingRecordParam> getDataMappingRecordParams(Object intSourceIds) {
        if (intSourceIds == null) {
            LOG.error("handle task of DataMappingTask has error, the reason is intSourceIds is empty");
            return null;
        }
        Map<Long, DynamicObject> intSourceMap = intSourceDomainService.queryByIds((List<Long>) intSourceIds);
        if (CollectionUtils.isEmpty(intSourceMap)) {
            LOG.error("handle task of DataMappingTask has error, the reason is intSourceMap is empty");
            return null;
        }
        List<DataMappingRecordParam> dataMappingRecordParams = Lists.newArrayListWithExpectedSize(intSourceMap.size());
        intSourceMap.forEach((intSourceId, intSourceDynamic) -> {
            DataMappingRecordParam dataMappingRecordParam = new DataMappingRecordParam();
            dataMappingRecordParam.setIntResource(intSourceDynamic);
            String entityObjectId = intSourceDynamic.getString("entityobj.number");
            dataMappingRecordParam.setEntityObject(entityObjectId);
            // The entity object's number serves both as the value for setEntityObject and as the
            // key for the metadata lookup that supplies the business app number.
            dataMappingRecordParam.setAppNumber(EntityMetadataCache.getDataEntityType(entityObjectId).getBizAppNumber());
            DynamicObject midTableConfig = intSourceDynamic.getDynamicObject("midtableconfig");
            if (midTableConfig != null) {
                DynamicObjectCollection initEntityObject = midTableConfig.getDynamicObjectCollection("initentityobject");
                if (CollectionUtils.isNotEmpty(initEntityObject)) {
                    // A set, so repeated base data ids in the entry collection collapse to one
                    // before the middle-table lookup.
                    Set<String> initEntityObjects = Sets.newHashSetWithExpectedSize(initEntityObject.size());
                    for (DynamicObject dynamicObject : initEntityObject) {
                        initEntityObjects.add(dynamicObject.getString("fbasedataid_id"));
                    }
                    dataMappingRecordParam.setInitEntityObject(initEntityObjects);
                    Map<String, Set<String>> initMidTableNumber = midTableTplEntityService.entityRefMidTableNumber(initEntityObjects);
                    dataMappingRecordParam.setInitMidTableNumber(initMidTableNumber);
                    dataMappingRecordParams.add(dataMappingRecordParam);
                }
            }
        });
        return dataMappingRecordParams;
    }

    /**
     * Reports a fixed 99 as the final progress value for every way the task can end.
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
        // Turns handled rows into a whole percentage: the ratio is rounded half-up to two
        // decimals, multiplied by 100 and then truncated, e.g. 37 of 150 is 0.2466, which rounds
        // to 0.25 and gives 25. A zero total returns 99 before any division could throw
        // ArithmeticException.
        BigDecimal countBig = new BigDecimal(count);
        BigDecimal totalBig = new BigDecimal(totalCount);
        if (totalBig.compareTo(new BigDecimal(0)) == 0) {
            return 99;
        }
        if (count == 0) {
            return count;
        }
        BigDecimal result = countBig.divide(totalBig, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
        // A result of 100 is capped at 99, whether the counts are equal or the ratio rounds up, e.g.
        // 199 of 200; a count above the total still yields over 100.
        if (result.compareTo(new BigDecimal(100)) == 0) {
            return 99;
        }
        return result.intValue();
    }
}
