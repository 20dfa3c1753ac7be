/*
 * Moves one page of middle-table rows into a business entity, then writes each row's outcome back
 * to the middle table and to integration logs. doSync and doRetrySync both set up a per-run
 * IntBizSyncContext and load the page. They drop repeated rows, then call handleData, which
 * converts rows to business objects, links or creates data mapping records, resolves self
 * references, validates, calls the entity's sync adaptor and saves the row results. The context
 * carries the table config, the entity's field layout and the IntRowResult list between these
 * steps, and it is removed when each run ends. Failures gather in a BizDataSyncResultBo taken from
 * the BizDataSyncBo. Page status is judged against the failure count read at construction.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.ThrowableUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.BizSyncAdaptorFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.validate.MidTableDataValidateHandle;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.business.domain.adaptor.covert.IRefSelfFieldCovert;
import kd.hdtc.hrdi.business.domain.adaptor.covert.RefSelfFieldCovertFactory;
import kd.hdtc.hrdi.business.domain.adaptor.handle.IMidHandle;
import kd.hdtc.hrdi.business.domain.adaptor.handle.MidOpHandleFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bo.IntLogBuilder;
import kd.hdtc.hrdi.common.enums.OperateStatusEnum;
import kd.hdtc.hrdi.common.enums.SynTypeEnum;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * Each instance works on the page described by its BizDataSyncBo, and the failure baseline is read
 * once in the constructor, so status figures measure only what happens after that moment.
 */
public class BizDataSyncHandleBo {
    private static final Log LOG = LogFactory.getLog(BizDataSyncHandleBo.class);

    private final IBaseCommonDomainService iBaseCommonDomainService
        = ServiceFactory.getService(IBaseCommonDomainService.class);

    private final IDataMappingDomainService iDataMappingDomainService
        = ServiceFactory.getService(IDataMappingDomainService.class);

    private final IIntSourceSysDomainService iIntSourceSysDomainService
        = ServiceFactory.getService(IIntSourceSysDomainService.class);

    /**
     * Written as the error text on the page's rows when handleData throws, in both doSync and
     * doRetrySync.
     */
    private final String SERVICE_ERROR
        = ResManager.loadKDString("服务异常", "BizDataSyncHandleBo_0", "hdtc-hrdi-business");

    /**
     * Takes three arguments in order: total rows, successes and failures, for example 10, 7 and 3.
     */
    private final String PARTIALL_SUCCESS_MSG = ResManager.loadKDString(
        "同步总条数：%1$s，其中同步成功%2$s条，同步失败%3$s条",
        "BizDataSyncHandleBo_1", "hdtc-hrdi-business");

    /**
     * Takes the single failure count of a page where every kept row failed.
     */
    private final String ALL_FAIL_MSG = ResManager.loadKDString("同步失败总条数：%s",
        "BizDataSyncHandleBo_2", "hdtc-hrdi-business");

    private final IIntLogDomainService iIntLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);

    private final IMidTableConfigDomainService midTableConfigDomainService
        = ServiceFactory.getService(IMidTableConfigDomainService.class);


    /**
     * Resolved the same way as iIntSourceSysDomainService, and used here only to set the parent
     * log's source system.
     */
    private final IIntSourceSysDomainService sourceSysDomainService
        = ServiceFactory.getService(IIntSourceSysDomainService.class);

    private final String midTableNumber;

    private final String bizEntityNumber;

    /**
     * Supplies the table and entity numbers, the query filter, the page index and size, the batch
     * number and the sync type.
     */
    private final BizDataSyncBo bizDataSyncBo;

    /**
     * Taken from bizDataSyncBo rather than created here, so error messages and failure counts land
     * in the object the caller holds.
     */
    private final BizDataSyncResultBo resultBo;

    /**
     * doSync hangs a child log for the page under this log, while doRetrySync updates this log
     * directly.
     */
    private final DynamicObject parentIntLog;

    /**
     * Failures counted by earlier pages, so this page's log status counts only its own.
     */
    private final int pageStartFailCount;

    public BizDataSyncHandleBo(BizDataSyncBo bizDataSyncBo) {
        this.midTableNumber = bizDataSyncBo.getMidTableNumber();
        this.bizEntityNumber = bizDataSyncBo.getBizEntityNumber();
        this.bizDataSyncBo = bizDataSyncBo;
        this.parentIntLog = bizDataSyncBo.parentIntLog;
        this.resultBo = this.bizDataSyncBo.getResultBo();
        // Read before any row of this page is processed, so later differences count only this
        // page's failures.
        this.pageStartFailCount = this.resultBo.getFailCount();
    }

    /**
     * 同步流程
     */
    public void doSync() {
        // The context must exist before initContext, because every init step reads and fills it
        // through IntBizSyncContext.get().
        IntBizSyncContext.create(this.midTableNumber, this.bizEntityNumber);
        this.initContext();
        final DynamicObject[] midDys = this.getMidTableData();
        // An empty page removes the context and returns without writing any log.
        if (ArrayUtils.isEmpty(midDys)) {
            IntBizSyncContext.remove();
            return;
        }
        // The source system comes from the first raw row, before repeats are dropped.
        this.updateIntLogSourceSys(midDys);
        // Repeats are dropped before the child log is saved, so its data count and number range
        // cover only the rows that are kept.
        final DynamicObject[] newMidDys = this.repeatDataHandle(midDys);
        // The child log is saved in processing state outside the try, so its id is still at hand
        // to mark a failure.
        final DynamicObject intLog = this.saveIntLog(newMidDys);
        try {
            this.handleData(newMidDys);
            // Status and message come from the failures that handleData added to resultBo,
            // compared with the kept row count.
            iIntLogDomainService.updateIntLog(intLog.getLong("id"),
                getOperateStatus(newMidDys.length).getCode(), getOperateMsg(newMidDys.length), new Date());
        } catch (Exception | Error e) {
            LOG.error("BizDataSyncHandle exception, errorMsg:", e);
            String msg = ThrowableUtils.toString(e);
            iIntLogDomainService.updateIntLog(intLog.getLong("id"), OperateStatusEnum.SERVICE_EXCEPTION.getCode(), msg,
                new Date());
            // Marks the rows using whatever IntRowResults were registered before the failure, or
            // all rows when none were registered.
            this.exceptionResultHandle(SERVICE_ERROR, newMidDys);
        } finally {
            IntBizSyncContext.remove();
        }
    }

    /**
     * Takes the source system from the first row only, so a page is expected to carry a single
     * source system; doSync passes only non-empty pages.
     */
    private void updateIntLogSourceSys(DynamicObject[] midDys) {
        if (midDys == null) {
            return;
        }
        final String sourceSys = midDys[0].getString("hrdisourcesys");
        this.parentIntLog.set("sourcesys", this.sourceSysDomainService.queryByNumber(sourceSys));
        iIntLogDomainService.saveIntLog(this.parentIntLog);
    }

    private OperateStatusEnum getOperateStatus(long dataCount) {
        // Example: dataCount 10, baseline 4 and current count 7 give failCount 3, which is neither
        // 10 nor 0, so the result is PARTIALL_SUCCESS; a current count of 14 gives 10 and
        // ALL_FAIL.
        final long failCount = this.resultBo.getFailCount() - this.pageStartFailCount;
        if (dataCount == failCount) {
            return OperateStatusEnum.ALL_FAIL;
        }
        if (failCount == 0) {
            return OperateStatusEnum.ALL_SUCCESS;
        }
        return OperateStatusEnum.PARTIALL_SUCCESS;
    }

    /**
     * Uses the same failure arithmetic as getOperateStatus, so the message always matches the
     * status chosen for the same count.
     */
    private String getOperateMsg(long dataCount) {
        final long failCount = this.resultBo.getFailCount() - this.pageStartFailCount;
        if (dataCount == failCount) {
            return String.format(Locale.ROOT, this.ALL_FAIL_MSG, failCount);
        }
        if (failCount == 0) {
            // A fully successful page stores an empty message.
            return "";
        }
        // Example: 10 rows with 3 failures formats as total 10, successes 7 and failures 3.
        return String.format(Locale.ROOT, this.PARTIALL_SUCCESS_MSG, dataCount, (dataCount - failCount),
            failCount);
    }

    /**
     * 重试同步流程
     */
    public void doRetrySync() {
        // Retry reuses the parent log instead of creating a child log; the context is removed on
        // every way out.
        IntBizSyncContext.create(this.midTableNumber, this.bizEntityNumber);
        this.initContext();

        final DynamicObject[] midDys = this.getMidTableData();
        // An empty page on retry still bumps the retry count and marks the parent log ALL_SUCCESS
        // with an empty message.
        if (ArrayUtils.isEmpty(midDys)) {
            this.iIntLogDomainService.updateIntLogRetryCount(this.parentIntLog);
            this.iIntLogDomainService.updateIntLog(this.parentIntLog.getLong("id"), OperateStatusEnum.ALL_SUCCESS.getCode(), "", new Date());
            IntBizSyncContext.remove();
            return;
        }
        // Repeats are dropped on retry too, but no child log is created.
        final DynamicObject[] newMidDys = this.repeatDataHandle(midDys);
        try {
            // The retry count is bumped inside the try, so a failure while bumping is also
            // recorded as SERVICE_EXCEPTION on the parent log.
            this.iIntLogDomainService.updateIntLogRetryCount(this.parentIntLog);
            this.handleData(newMidDys);
            this.iIntLogDomainService.updateIntLog(this.parentIntLog.getLong("id"),
                getOperateStatus(newMidDys.length).getCode(), getOperateMsg(newMidDys.length), new Date());
        } catch (Exception | Error e) {
            LOG.error("handleData error:", e);
            this.iIntLogDomainService.updateIntLog(this.parentIntLog.getLong("id"),
                OperateStatusEnum.SERVICE_EXCEPTION.getCode(), ThrowableUtils.toString(e), new Date());

            this.exceptionResultHandle(this.SERVICE_ERROR, newMidDys);
        } finally {
            IntBizSyncContext.remove();
        }
    }

    /**
     * 中转表数据具体流水
     * step.1 转换id   -> iMidHandle.handleData
     * step.2 回显关联关系   -> packageDataMapping
     * step.3 适配器进行更新/同步  -> bizSyncAdaptor.sync
     * step.4 处理结果，中转表错误信息更新  -> resultHandle
     */
    private void handleData(DynamicObject[] newMidDys) {
        LOG.info("BizDataSyncHandleBo handleData start.");
        // step.1
        final IMidHandle iMidHandle = MidOpHandleFactory.getMidOpHandle(this.bizEntityNumber,
            "hrdisourcesyskey", this.midTableNumber);
        // The returned map must hold a "data" list of business objects and an "idmapping" map,
        // both read by convertToDataMappingBoList.
        final Map<String, Object> objectMap = iMidHandle.handleData(newMidDys, IntBizSyncContext.get()
            .getMidTableConfig());

        // step.2
        List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList = this.convertToDataMappingBoList(newMidDys,
            objectMap);
        // Mapping ids are set on the business objects here, before self references are converted
        // and before validation.
        this.packageDataMapping(bizDataSyncDataMappingBoList);

        // 自关联数据处理
        this.handleRefSelf(bizDataSyncDataMappingBoList);
        // 做校验
        bizDataSyncDataMappingBoList = this.handleMidTableDataValidate(bizDataSyncDataMappingBoList);
        // 判断是否已经没有待处理的中转表数据
        if (CollectionUtils.isEmpty(bizDataSyncDataMappingBoList)) {
            LOG.error("validate midTableData all failed.");
            return;
        }
        // Registers one IntRowResult per surviving object, and resultHandle and
        // exceptionResultHandle read that list.
        this.packageContextParam(bizDataSyncDataMappingBoList);

        // step.3
        new BizSyncAdaptorFactory().getAdaptor(this.bizEntityNumber).sync();

        // step.4
        this.resultHandle();

    }

    /**
     * The order matters: initEntryIntField reads the config loaded by initMidTableConfig and the
     * entry field map built by initBizEntityInfo.
     */
    private void initContext() {
        this.initMidTableConfig();
        this.initBizEntityInfo();
        this.initEntryIntField();
    }

    private void initEntryIntField() {
        MidTableConfig midTableConfig = IntBizSyncContext.get().getMidTableConfig();
        // Collects the entity field numbers of config fields marked as integration fields.
        Set<String> intFieldSet = midTableConfig.getFieldConfigList().stream()
            .filter(MidTableConfigField::isIntField)
            .map(MidTableConfigField::getEntityNumber)
            .collect(Collectors.toSet());
        Map<String, String> entryFieldMap = IntBizSyncContext.get().getEntryFieldMap();
        // The flag is true when any of those fields lives in an entry; for example, integration
        // fields {a, b} and entry fields {b, c} give true. repeatDataHandle then skips removing
        // repeats.
        boolean entryIntField = false;
        for (String entryField : entryFieldMap.keySet()) {
            if (intFieldSet.contains(entryField)) {
                entryIntField = true;
                break;
            }
        }
        IntBizSyncContext.get().setEntryIntField(entryIntField);
    }

    private void initBizEntityInfo() {
        final MainEntityType mainEntityType = MetadataUtils.getMainEntityType(IntBizSyncContext.get()
            .getBizEntityNumber());
        final Map<String, IDataEntityProperty> allFieldMap = mainEntityType.getAllFields();
        final List<String> billHeadFieldList = new ArrayList<>(10);
        final Map<String, String> entryFieldMap = new HashMap<>(16);
        // Each field of the entity goes to one side only: a field whose parent is an EntryType
        // maps to that entry's name, and every other field goes to the head list.
        allFieldMap.forEach((field, prop) -> {
            IDataEntityType parent = prop.getParent();
            if (parent instanceof EntryType) {
                entryFieldMap.put(field, parent.getName());
            } else {
                billHeadFieldList.add(field);
            }
        });
        IntBizSyncContext.get().setBillHeadFieldList(billHeadFieldList);
        IntBizSyncContext.get().setEntryFieldMap(entryFieldMap);
    }

    private void initMidTableConfig() {
        IntBizSyncContext.get().setMidTableConfig(this.midTableConfigDomainService.getMidTableConfigByBizNumber(this.bizEntityNumber));
    }

    protected DynamicObject[] getMidTableData() {
        // Loads only the fields that DynamicObjectUtils.getFieldByPage lists for the middle table,
        // filtered by bizDataSyncBo and cut to its page index and size.
        return this.iBaseCommonDomainService.queryPageCollection(this.midTableNumber,
            DynamicObjectUtils.getFieldByPage(this.midTableNumber), this.bizDataSyncBo.buildQFilter().toArray(),
            this.bizDataSyncBo.getPageIndex(), this.bizDataSyncBo.getPageSize());
    }

    private DynamicObject saveIntLog(final DynamicObject[] newMidDys) {
        // The child log starts as PROCCESSING with the kept row count. Its source system is read
        // from the first kept row, so newMidDys must not be empty, which doSync ensures.
        final DynamicObject childIntLog = new IntLogBuilder().setParent(this.parentIntLog)
            .setEntityNumber(this.bizEntityNumber).setBatchNumber(this.bizDataSyncBo.getBatchNumber())
            .setOperateStatus(OperateStatusEnum.PROCCESSING.getCode()).setDataCount((long) newMidDys.length)
            .setStartNumber(this.getStartNumber(newMidDys)).setEndNumber(this.getEndNumber(newMidDys))
            .setSourceSys(newMidDys[0].getString("hrdisourcesys"))
            .setSelectNumberList(this.getSelectNumberList(newMidDys)).build();
        iIntLogDomainService.saveIntLog(childIntLog);
        LOG.info("saveIntLog batchNumber: {}, bizEntityNumber:{}", this.bizDataSyncBo.getBatchNumber(),
            this.bizEntityNumber);
        return childIntLog;
    }

    private List<String> getSelectNumberList(DynamicObject[] newMidDys) {
        // Only manual retry syncs record the row numbers chosen; for every other sync type the
        // list is null.
        if (SynTypeEnum.MIDDLE_MANUAL_RETRY.getCode().equals(this.bizDataSyncBo.getSynType())) {
            return Stream.of(newMidDys)
                .map(dy -> dy.getString("hrdinumber"))
                .collect(Collectors.toList());
        }
        return null;
    }

    private String getStartNumber(DynamicObject[] newMidDys) {
        // Only NEW syncs record a number range, and the other types get empty strings.
        if (SynTypeEnum.NEW.getCode().equals(this.bizDataSyncBo.getSynType())) {
            DynamicObject newMidDy = Arrays.stream(newMidDys)
                .min(Comparator.comparing(dd -> dd.getString("hrdinumber"))).get();
            return newMidDy.getString("hrdinumber");
        }
        return "";
    }

    private String getEndNumber(DynamicObject[] newMidDys) {
        if (SynTypeEnum.NEW.getCode().equals(this.bizDataSyncBo.getSynType())) {
            // Mirrors getStartNumber and picks the largest hrdinumber by string order.
            DynamicObject newMidDy = Arrays.stream(newMidDys)
                .max(Comparator.comparing(dd -> dd.getString("hrdinumber"))).get();
            return newMidDy.getString("hrdinumber");
        }
        return "";
    }

    private void handleRefSelf(final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        LOG.info("BizDataSyncHandleBo packageDataMapping start.");
        // The converter is chosen by middle table and entity numbers. covert() returns nothing, so
        // its effects land on the objects in the list passed to it.
        final IRefSelfFieldCovert refSelfFieldCovert = RefSelfFieldCovertFactory.getRefSelfFieldCovert(
            this.midTableNumber, this.bizEntityNumber, bizDataSyncDataMappingBoList);
        refSelfFieldCovert.covert();
    }

    /**
     * Within each key of batch number, source system and source key, the last row in page order is
     * kept and the earlier ones are marked as repeats. The three parts are kept apart in the key,
     * so different splits of the same characters fall into different groups.
     */
    private DynamicObject[] repeatDataHandle(DynamicObject[] midDys) {
        if(IntBizSyncContext.get().isEntryIntField()){
            // 分录字段为集成字段，不用去重
            return midDys;
        }
        // groupingBy keeps page order within each group's list. For example, rows r1, r2 and r3
        // with the same key keep r3 and mark r1 and r2.
        final Map<List<String>, List<DynamicObject>> groupMap = Arrays.stream(midDys)
            .collect(Collectors.groupingBy(
                dyn -> Arrays.asList(dyn.getString("hrdibatchnumber"), dyn.getString("hrdisourcesys"),
                    dyn.getString("hrdisourcesyskey"))));
        final List<DynamicObject> repeatDynList = new ArrayList<>();
        final List<DynamicObject> noRepeatDynList = new ArrayList<>();
        groupMap.forEach((key, dynList) -> {
            final int size = dynList.size();
            if (size > 1) {
                noRepeatDynList.add(dynList.get(size - 1));
                dynList.remove(size - 1);
                repeatDynList.addAll(dynList);
            } else {
                noRepeatDynList.addAll(dynList);
            }
        });
        this.saveRepeatDataStatus(repeatDynList);

        // The output follows the grouping map's iteration order, not the page order.
        return noRepeatDynList.toArray(new DynamicObject[0]);
    }

    protected void saveRepeatDataStatus(List<DynamicObject> repeatDynList) {
        if (CollectionUtils.isEmpty(repeatDynList)) {
            return;
        }
        // Repeats get status "-1" and are saved at once. They are not counted in the log's data
        // count or in resultBo failures.
        repeatDynList.forEach(repeatDyn -> repeatDyn.set("hrdiintstatus", "-1"));
        this.iBaseCommonDomainService.save(repeatDynList);
    }

    /**
     * 中转表校验
     */
    private List<BizDataSyncDataMappingBo> handleMidTableDataValidate(final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        LOG.info("BizDataSyncHandleBo validateMidTableData start.");
        // The result maps a middle row id to its error text, and an empty map means every row
        // passed, so the list comes back unchanged.
        Map<Long, String> resultMap = new MidTableDataValidateHandle().doValidate(bizDataSyncDataMappingBoList);
        if (CollectionUtils.isEmpty(resultMap)) {
            return bizDataSyncDataMappingBoList;
        }

        LOG.info("BizDataSyncHandleBo validateMidTableData datasize:{}, result:{}", bizDataSyncDataMappingBoList.size(), resultMap.toString());
        return this.parseResultMap(resultMap, bizDataSyncDataMappingBoList);
    }

    /**
     * Failed rows are removed from each object's own row list. For example, an object with rows
     * {1, 2} and an error for 2 stays with {1}, while an object with only row 3 in error is
     * dropped.
     */
    private List<BizDataSyncDataMappingBo> parseResultMap(Map<Long, String> resultMap, List<BizDataSyncDataMappingBo> allBizDataSyncBoList) {
        List<BizDataSyncDataMappingBo> newBizDataSyncBoList = Lists.newArrayListWithExpectedSize(resultMap.size());
        List<DynamicObject> allErrorDataList = Lists.newArrayListWithExpectedSize(resultMap.size());
        allBizDataSyncBoList.forEach(bizDataSyncDataMappingBo -> {
            List<DynamicObject> failMidDataList = this.getFailMidData(resultMap, bizDataSyncDataMappingBo);
            allErrorDataList.addAll(failMidDataList);
            List<DynamicObject> midDynList = bizDataSyncDataMappingBo.getMidDynamicObjectList();
            midDynList.removeAll(failMidDataList);
            if (CollectionUtils.isNotEmpty(midDynList)) {
                newBizDataSyncBoList.add(bizDataSyncDataMappingBo);
            }

        });

        // All failed rows of the page are saved in one call, possibly with an empty list.
        this.updateMidTableErrorInfo(allErrorDataList);

        return newBizDataSyncBoList;
    }

    private List<DynamicObject> getFailMidData(Map<Long, String> resultMap, BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        List<DynamicObject> errorMidDataList = new ArrayList<>(16);
        List<DynamicObject> midDynList = bizDataSyncDataMappingBo.getMidDynamicObjectList();
        midDynList.forEach(midDataDyn -> {
            // Only a non-empty error text counts as a failure, so an id mapped to empty text
            // passes.
            String errorInfo = resultMap.get(midDataDyn.getLong("id"));
            if (StringUtils.isNotEmpty(errorInfo)) {
                // A validation failure is marked status "1" with is_exception false, and its text
                // is added to resultBo.
                midDataDyn.set("hrdiintstatus", "1");
                midDataDyn.set("is_exception", false);
                DynamicObjectUtils.setBigText(midDataDyn, "interrormsg", errorInfo);
                errorMidDataList.add(midDataDyn);
                this.resultBo.addErrorMsg(midDataDyn.getString("hrdisourcesyskey"), errorInfo);
            }

        });
        return errorMidDataList;
    }

    protected void updateMidTableErrorInfo(List<DynamicObject> errorMidTableDataList) {
        // Persists the rows exactly as they were filled in, both failed and successful ones.
        this.iBaseCommonDomainService.save(errorMidTableDataList);
    }

    private void exceptionResultHandle(String errorMsg, DynamicObject[] midDyns) {
        // Row ids in midDyns must be distinct, because toMap here has no merge function and throws
        // on a repeated key.
        Map<Long, DynamicObject> idAndDyMap = Stream.of(midDyns)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        List<IntRowResult> intRowResultList = IntBizSyncContext.get().getIntRowResultList();
        List<DynamicObject> allErrorMidDynList = Lists.newArrayListWithExpectedSize(midDyns.length);
        // No row results means the failure came before packageContextParam, so every row of the
        // page is marked failed with is_exception true and the given message.
        if (CollectionUtils.isEmpty(intRowResultList)) {
            Stream.of(midDyns).forEach(midDyn -> {
                this.fillMidData(midDyn, "1", true, errorMsg);
                allErrorMidDynList.add(midDyn);
            });

        } else {
            // Otherwise only rows belonging to registered results are written. Rows removed by
            // validation keep the error already saved for them.
            intRowResultList.forEach(intRowResult -> {
                List<DynamicObject> midDynamicObjectList = intRowResult
                    .getBizDataSyncDataMappingBo().getMidDynamicObjectList();
                final List<DynamicObject> errorDynList;
                // A result with no success value, or one flagged as an exception, takes the
                // service message. Otherwise success true gives status "2" and false gives "1",
                // with the result's own message.
                if (intRowResult.getSuccess() == null || intRowResult.getException()) {
                    errorDynList = this.rowResultHandle(midDynamicObjectList, idAndDyMap, "1", true, errorMsg);
                } else {
                    String intStatus = Boolean.TRUE.equals(intRowResult.getSuccess()) ? "2" : "1";
                    errorDynList = this.rowResultHandle(midDynamicObjectList, idAndDyMap, intStatus,
                        intRowResult.getException(), intRowResult.getErrorMsg());
                }
                allErrorMidDynList.addAll(errorDynList);
            });
        }
        this.updateMidTableErrorInfo(allErrorMidDynList);
    }

    /**
     * Works on this page's own row instances, looked up by id. Ids not in the page are skipped,
     * and every row it updates is returned, successes included.
     */
    private List<DynamicObject> rowResultHandle(List<DynamicObject> midDynList,
                                                Map<Long, DynamicObject> idAndDyMap, String intStatus, boolean exception, String errorMsg) {
        List<DynamicObject> errorMidDynList = new ArrayList<>(10);
        midDynList.forEach(dd -> {
            final DynamicObject midDyn = idAndDyMap.get(dd.getLong("id"));
            if (midDyn != null) {
                this.fillMidData(midDyn, intStatus, exception, errorMsg);
                errorMidDynList.add(midDyn);
            }
        });
        return errorMidDynList;
    }

    private void fillMidData(DynamicObject midDyn, String intStatus, boolean exception, String errorMsg) {
        midDyn.set("hrdiintstatus", intStatus);
        midDyn.set("is_exception", exception);
        DynamicObjectUtils.setBigText(midDyn, "interrormsg", errorMsg);
        // Only failed rows, status "1", are added to resultBo.
        if ("1".equals(intStatus)) {
            this.resultBo.addErrorMap(midDyn.getString("hrdisourcesyskey"), errorMsg);
        }
    }

    /**
     * 处理结果
     */
    protected void resultHandle() {
        LOG.info("BizDataSyncHandleBo resultHandle start.");
        final List<IntRowResult> intRowResultList = IntBizSyncContext.get().getIntRowResultList();
        // 回写
        // 更新中转表状态
        final Set<Long> idSet = intRowResultList.stream().map(IntRowResult::getBizDataSyncDataMappingBo)
            .map(BizDataSyncDataMappingBo::getMidDynamicObjectList).flatMap(Collection::stream)
            .map(it -> it.getLong("id")).collect(Collectors.toSet());

        // Rows are reloaded by id with only the result fields rather than saved from the in-memory
        // copies, which may hold changes made during conversion.
        List<DynamicObject> midDyList = this.iBaseCommonDomainService.query(IntBizSyncContext.get().getMidTableNumber(),
            "is_exception,hrdiintstatus,interrormsg,interrormsg_tag,hrdisourcesyskey", idSet);
        final Map<Long, DynamicObject> dyMap = midDyList.stream()
            .collect(Collectors.toMap(it -> it.getLong("id"), Function.identity(), (o1, o2) -> o1));
        for (IntRowResult intRowResult : intRowResultList) {
            // A row shared by several results takes the values of the last result that names it.
            intRowResult.getBizDataSyncDataMappingBo().getMidDynamicObjectList().forEach(it -> {
                final DynamicObject dynamicObject = dyMap.get(it.getLong("id"));
                this.addResultInfo(dynamicObject, intRowResult);
            });
        }
        // The save runs in a new transaction. A failure is rolled back and logged but not
        // rethrown, so the caller still records the page status.
        final TXHandle txHandle = TX.requiresNew();
        try {
            this.iBaseCommonDomainService.save(midDyList);
            // 更新关联关系中同步结束状态
            final IDataMappingEntityService dataMappingEntityService = new DataMappingFactory()
                .getDataMappingEntityService(this.bizEntityNumber);
            // The mapping records are updated from the same row results, in the same transaction
            // as the row save.
            dataMappingEntityService.updateDataMappingEffectiveStatus(intRowResultList);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("resultHandle save result error:", ex);
        } finally {
            txHandle.close();
        }
    }

    /**
     * For each failed result, adds its message to resultBo once per middle row; successful results
     * add nothing.
     */
    protected void buildSyncResult(List<IntRowResult> intRowResultList) {
        intRowResultList.forEach(intRowResult -> {
            if (!intRowResult.getSuccess()) {
                String errorMsg = intRowResult.getErrorMsg();
                List<DynamicObject> midDynList = intRowResult.getBizDataSyncDataMappingBo().getMidDynamicObjectList();
                midDynList.forEach(midDyn -> this.resultBo.addErrorMap(
                    midDyn.getString("hrdisourcesyskey"), errorMsg));
            }
        });
    }

    private void addResultInfo(DynamicObject dynamicObject, IntRowResult intRowResult) {
        // is_exception is copied from the result. Success gives status "2" and an empty error
        // text, and failure gives status "1" with the result's message, also added to resultBo.
        dynamicObject.set("is_exception", intRowResult.getException());
        if (intRowResult.getSuccess()) {
            dynamicObject.set("hrdiintstatus", "2");
            DynamicObjectUtils.setBigText(dynamicObject, "interrormsg", "");
        } else {
            dynamicObject.set("hrdiintstatus", "1");
            final String errorMsg = intRowResult.getErrorMsg();
            DynamicObjectUtils.setBigText(dynamicObject, "interrormsg", errorMsg);
            this.resultBo.addErrorMsg(dynamicObject.getString("hrdisourcesyskey"), errorMsg);
        }
    }

    private void packageContextParam(List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        LOG.info("BizDataSyncHandleBo packageContextParam start.");
        final IntBizSyncContext context = IntBizSyncContext.get();
        // Adds one result per object, in list order.
        bizDataSyncDataMappingBoList.forEach(it -> context.addResult(new IntRowResult(it)));

    }

    private void packageDataMapping(final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        LOG.info("BizDataSyncHandleBo packageDataMapping start.");
        // The source system is read from the first middle row of each object.
        final Set<String> sourceSysNumberSet = bizDataSyncDataMappingBoList.stream()
            .map(dy -> dy.getMidDynamicObjectList().get(0).getString("hrdisourcesys")).collect(
                Collectors.toSet());
        final Map<String, DynamicObject> sysNumberSourceSysMap = this.iIntSourceSysDomainService.querySourceSysByNumberList(
            sourceSysNumberSet);
        final List<DataMapping> dataMappingList = bizDataSyncDataMappingBoList.stream()
            .map(dy -> dy.toQueryMapping(sysNumberSourceSysMap)).collect(Collectors.toList());

        // When several objects share a mapping key, only the first object's DataMapping is kept in
        // this map and receives stored values.
        final Map<String, DataMapping> dataMappingMap = dataMappingList.stream().collect(
            Collectors.toMap(DataMapping::getDataMappingKey, Function.identity(), (o1, o2) -> o1));

        // 从库中读数据
        final List<DataMapping> dmList = this.iDataMappingDomainService.query(dataMappingList);
        final IDataMappingEntityService dataMappingEntityService = new DataMappingFactory()
            .getDataMappingEntityService(this.bizEntityNumber);

        for (DataMapping dm : dmList) {
            final DataMapping dataMapping = dataMappingMap.get(dm.getDataMappingKey());
            // Copies the stored business key and other fields onto the matching new mapping.
            dataMapping.setBizDataKey(dm.getBizDataKey());
            dataMappingEntityService.setDataMappingOtherField(dm, dataMapping);
        }
        // 查询出没有关联关系的数据，设置唯一id
        final List<DataMapping> needSetInfoDataMappingList = Lists.newArrayListWithExpectedSize(
            dataMappingList.size());
        final List<DataMapping> needSaveDataMappingList = Lists.newArrayListWithExpectedSize(
            dataMappingList.size());
        // There are three cases. No stored key gets a fresh id and is saved. A stored mapping in
        // status "4" is reset to "1" and saved. Any other stored mapping is left unsaved.
        dataMappingList.forEach(it -> {
            if (Objects.isNull(it.getBizDataKey())) {
                needSetInfoDataMappingList.add(it);
            } else {
                // 有 映射关系，判断同步状态是否已终止
                if (it.getEffectiveStatus() != null && it.getEffectiveStatus().equals("4")) {
                    // 更新状态为初始化，将映射加入需要处理集合
                    it.setEffectiveStatus("1");
                    needSaveDataMappingList.add(it);
                }
            }
        });

        // New business keys come from ID.genLongId.
        needSetInfoDataMappingList.forEach(it -> it.setBizDataKey(ID.genLongId()));
        // 根据对应单据赋予唯一id
        dataMappingEntityService.addDataMappingOtherFieldId(needSetInfoDataMappingList,
            bizDataSyncDataMappingBoList);
        // 保存所有entity
        needSaveDataMappingList.addAll(needSetInfoDataMappingList);
        // New and reset mappings are saved together in one call.
        this.iDataMappingDomainService.save(needSaveDataMappingList);

        // 将id设置到业务实体
        bizDataSyncDataMappingBoList.forEach(BizDataSyncDataMappingBo::setMappingIdToBizDy);
    }


    private List<BizDataSyncDataMappingBo> convertToDataMappingBoList(DynamicObject[] midDys,
                                                                      Map<String, Object> objectMap) {
        LOG.info("BizDataSyncHandleBo convertToDataMappingBoList start.");
        // Duplicate ids keep the first row, here and in the business object map below.
        final Map<Long, DynamicObject> midDyMap = Arrays.stream(midDys)
            .collect(Collectors.toMap(it -> it.getLong("id"), Function.identity(), (o1, o2) -> o1));

        @SuppressWarnings("unchecked")
        final List<DynamicObject> dyList = (List<DynamicObject>) objectMap.get("data");
        final Map<Long, DynamicObject> dyMap = dyList.stream()
            .collect(Collectors.toMap(it -> it.getLong("id"), Function.identity(), (o1, o2) -> o1));

        @SuppressWarnings("unchecked")
        final Map<Long, Set<Long>> idMappingMap = (Map<Long, Set<Long>>) objectMap.get("idmapping");
        final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList = Lists.newArrayListWithExpectedSize(
            idMappingMap.size());

        for (Map.Entry<Long, Set<Long>> entry : idMappingMap.entrySet()) {
            bizDataSyncDataMappingBoList.add(
                new BizDataSyncDataMappingBo(getMidDyList(midDyMap, entry.getValue()),
                    dyMap.get(entry.getKey())));
        }
        return bizDataSyncDataMappingBoList;
    }

    private static List<DynamicObject> getMidDyList(Map<Long, DynamicObject> midDyMap, Set<Long> idSet) {
        // Returns rows in the set's iteration order, one lookup per id.
        return idSet.stream().map(midDyMap::get).collect(Collectors.toList());
    }

    /**
     * Get the value of bizDataSyncBo
     *
     * @return the value of bizDataSyncBo
     */
    public BizDataSyncBo getBizDataSyncBo() {
        return this.bizDataSyncBo;
    }
}
