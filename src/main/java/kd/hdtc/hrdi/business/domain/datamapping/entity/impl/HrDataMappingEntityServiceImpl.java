/*
 * Maintains records of the hrdi_hrdatamapping entity, each tying a source-system record to four
 * person-level ids (person, employee, company-employee, department-employee), an employee number
 * and a status code in effectivestatus. Before new mappings are saved, addDataMappingOtherFieldId
 * assigns their ids. It reuses the ids of a status-2 mapping with the same number and source
 * system when the employee check returns true. Otherwise it generates fresh ids and sends them
 * through the extension hook in handleExtend. After the sync rows are written,
 * updateDataMappingEffectiveStatus moves status-1 mappings to 2 or 4 by row outcome and sets
 * status-2 mappings of superseded numbers to 3, while the remaining methods copy the same fields
 * between DynamicObject rows and DataMapping objects.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.impl.BizPersonDataMappingExtendUpdateDefault;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

/**
 * @desc 工号映射实现类
 */
public class HrDataMappingEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingEntityService {

    private static final Log LOG = LogFactory.getLog(HrDataMappingEntityServiceImpl.class);
    /**
     * Obtained from ServiceFactory when the instance is built; it is used only to check employee
     * status for the numbers being saved.
     */
    private final IPersonEntityService iPersonEntityService = ServiceFactory.getService(IPersonEntityService.class);

    public HrDataMappingEntityServiceImpl() {
        // Binds the base service to the hrdi_hrdatamapping entity that the inherited query and
        // save calls in this class work on.
        super("hrdi_hrdatamapping");
    }

    @Override
    public List<DynamicObject> query(String entityObjId, Set<Long> sourceSysIdSet, Set<String> sourceSysDataKeySet) {
        // The filters come from the inherited buildQueryQFilters, and the array result is copied
        // into a mutable ArrayList so callers can add or remove rows.
        return Lists.newArrayList(this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,personid,employeeid,depempid,cmpempid,number,effectivestatus",
                this.buildQueryQFilters(entityObjId, sourceSysIdSet, sourceSysDataKeySet)));
    }

    /**
     * Takes one IntRowResult per synced business row and uses its success flag to settle that
     * row's status-1 mappings. Along the way it collects the employee numbers whose status-2
     * mappings must be retired. Each result must carry a BizDataSyncDataMappingBo with its
     * business DynamicObject.
     */
    @Override
    public void updateDataMappingEffectiveStatus(List<IntRowResult> intRowResultList) {
        List<Long> successBizDataKeyList = Lists.newArrayListWithExpectedSize(intRowResultList.size());
        List<Long> failBizDataKeyList = Lists.newArrayListWithExpectedSize(intRowResultList.size());
        List<String> needFailureNumberList = Lists.newArrayListWithExpectedSize(intRowResultList.size());
        for (IntRowResult intRowResult : intRowResultList) {
            if (intRowResult.getSuccess()) {
                successBizDataKeyList.add(intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject()
                        .getLong("id"));
                String oldEmpNumber = intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject().getString("hrpi_empentrel_integ.oldempnumber");
                // A number is retired in two cases. A successful row with a non-empty oldEmpNumber
                // retires that old number. A row flagged FALSE in otherInfo by
                // addDataMappingOtherFieldId, with no old number, retires its own mapping number.
                // For example, E002 flagged FALSE with no old number adds E002, while a row whose
                // otherInfo is anything but FALSE and whose old number is empty adds nothing.
                if (!Boolean.FALSE.equals(intRowResult.getBizDataSyncDataMappingBo().getOtherInfo()) || !StringUtils.isEmpty(oldEmpNumber)) {
                    if (!StringUtils.isEmpty(oldEmpNumber)) {
                        needFailureNumberList.add(oldEmpNumber);
                    }
                } else {
                    needFailureNumberList.add(intRowResult.getBizDataSyncDataMappingBo().getDataMapping().getNumber());
                }
            } else {
                failBizDataKeyList.add(intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject()
                        .getLong("id"));
            }
        }

        // Skipped when the input held no rows, so an empty list causes neither a query nor a save.
        if (CollectionUtils.isNotEmpty(successBizDataKeyList) || CollectionUtils.isNotEmpty(failBizDataKeyList)) {
            // 更新工号映射状态
            List<Long> bizDataKeyList = Lists.newArrayListWithExpectedSize(successBizDataKeyList.size()
                    + failBizDataKeyList.size());
            bizDataKeyList.addAll(successBizDataKeyList);
            bizDataKeyList.addAll(failBizDataKeyList);
            // 根据业务主键查询试用生效的工号映射
            QFilter bizDataKeyFilter = new QFilter("bizdatakey", "in", bizDataKeyList);
            QFilter effectiveStatusFilter = new QFilter("effectivestatus", "=", "1");
            // Only status-1 rows of the synced keys are touched, so mappings that are already
            // settled keep their status.
            DynamicObject[] needUpdateDataMappings = this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,personid,employeeid,depempid,cmpempid,number,effectivestatus",
                    new QFilter[] {bizDataKeyFilter, effectiveStatusFilter});
            List<DynamicObject> dataMappingList = Lists.newArrayListWithExpectedSize(needUpdateDataMappings.length);
            if (ArrayUtils.isNotEmpty(needUpdateDataMappings)) {
                Stream.of(needUpdateDataMappings).forEach(dy -> {
                    // A key in the success list becomes 2 and any other key, which means a failed
                    // row, becomes 4. For example, with success keys [101] and fail keys [102], a
                    // status-1 row of 101 turns into 2 and one of 102 turns into 4.
                    if (successBizDataKeyList.contains(dy.getLong("bizdatakey"))) {
                        dy.set("effectivestatus", "2");
                    } else {
                        dy.set("effectivestatus", "4");
                    }
                    dataMappingList.add(dy);
                });
            }
            QFilter numberFilter = new QFilter("number", "in", needFailureNumberList);
            effectiveStatusFilter = new QFilter("effectivestatus", "=", "2");
            // This lookup runs before the save, so a row promoted to 2 just above still holds 1 in
            // storage and is not matched here. Only mappings that were already status 2 under a
            // retired number become 3.
            DynamicObject[] needDiscardDataMappings = this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,personid,employeeid,depempid,cmpempid,number,effectivestatus",
                    new QFilter[] {numberFilter, effectiveStatusFilter});
            if (ArrayUtils.isNotEmpty(needDiscardDataMappings)) {
                Stream.of(needDiscardDataMappings).forEach(dy -> {
                    dy.set("effectivestatus", "3");
                    dataMappingList.add(dy);
                });
            }
            // 保存工号映射
            this.save(dataMappingList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Copies the stored ids, number and status onto the given DataMapping and returns that same
     * instance; a null row leaves it unchanged.
     */
    @Override
    public DataMapping toDataMapping(DataMapping dataMapping, DynamicObject dataMappingDy) {
        if (Objects.nonNull(dataMappingDy)) {
            dataMapping.setBizDataKey(dataMappingDy.getLong("bizdatakey"));
            dataMapping.setPersonId(dataMappingDy.getLong("personid"));
            dataMapping.setCmpempId(dataMappingDy.getLong("cmpempid"));
            dataMapping.setDepempId(dataMappingDy.getLong("depempid"));
            dataMapping.setEmployeeId(dataMappingDy.getLong("employeeid"));
            dataMapping.setNumber(dataMappingDy.getString("number"));
            dataMapping.setEffectiveStatus(dataMappingDy.getString("effectivestatus"));
        }
        return dataMapping;
    }

    /**
     * Fills in the ids and status of each mapping about to be saved, changing the DataMapping
     * objects in place. Every mapping needs a matching BizDataSyncDataMappingBo in the second
     * list, matched by DataMapping equality, and two BOs with equal DataMappings make
     * Collectors.toMap throw IllegalStateException. Mappings that get fresh ids through the
     * old-number path or the occupied-number path also produce a BizPersonDataMappingArgs, which
     * handleExtend passes to the extension hook before applying the resulting ids.
     */
    @Override
    public void addDataMappingOtherFieldId(List<DataMapping> needSaveDataMappingList, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        if (CollectionUtils.isNotEmpty(needSaveDataMappingList)) {
            // 查询工号对应的员工状态
            List<Object> numberList = needSaveDataMappingList.stream().map(DataMapping::getNumber).collect(Collectors.toList());
            // The map is keyed by number. Only a mapped value of TRUE later lets a mapping reuse
            // existing ids; a missing or false value falls through to the occupied-number path.
            Map<String, Boolean> employeeStatusMap = iPersonEntityService.checkEmployeeStatus(numberList);
            LOG.info("addDataMappingOtherFieldId checkEmployeeStatus result={}",employeeStatusMap);
            Map<DataMapping, BizDataSyncDataMappingBo> dataMappingBizDataSyncDataMappingBoMap = bizDataSyncDataMappingBoList.stream()
                    .collect(Collectors.toMap(BizDataSyncDataMappingBo::getDataMapping, Function.identity()));
            // 新增任职记录修复与修改员工基本信息--工号冲突，返回四层 personId
            List<BizPersonDataMappingArgs> argsList = new ArrayList<>(16);
            needSaveDataMappingList.forEach(it -> {
                BizDataSyncDataMappingBo bizDataSyncDataMappingBo = dataMappingBizDataSyncDataMappingBoMap.get(it);
                String oldEmpNumber = bizDataSyncDataMappingBo.getBizDynamicObject().getString("hrpi_empentrel_integ.oldempnumber");
                String number = it.getNumber();
                String sourceDataKey = it.getSourceDataKey();
                // Defaults are set first: status 2 and depempid equal to the business key. The
                // branches below override the ids and may lower the status to 1.
                it.setEffectiveStatus("2");
                it.setDepempId(it.getBizDataKey());
                // 先判断是不是修改或员工调岗--离职异动存在 oldEmpNumber
                if (StringUtils.isNotEmpty(oldEmpNumber)) {
                    LOG.info("addDataMappingOtherFieldId oldEmpNumber is not empty,oldEmpNumber={}.",oldEmpNumber);
                    // 调用API返回的人员名单的集成id与工作经历集成id不一致，重新生成集成id
                    it.setPersonId(ID.genLongId());
                    it.setEmployeeId(ID.genLongId());
                    it.setCmpempId(ID.genLongId());
                    // 任职经历修复，工号映射生成试用生效
                    it.setEffectiveStatus("1");
                    // The id map is captured after the fresh ids are set, and its depempid is the
                    // business key assigned above.
                    Map<String, Long> fourFloorPersonIdMap = getFourFloorPersonIdMap(it);
                    BizPersonDataMappingArgs args = buildBizPersonDataMappingArgs(sourceDataKey, number, oldEmpNumber, fourFloorPersonIdMap);
                    argsList.add(args);
                } else {
                    Map<String, List<FourFloorPersonIdEntry>> numberSourceSysIdAndDataMappingMap = getOldDataMappingInfo(needSaveDataMappingList);
                    DynamicObject sourceSys = it.getSourceSys();
                    long sourceSysId = sourceSys != null ? sourceSys.getLong("id") : 0L;
                    // The lookup key is the number followed by the source system id; for example,
                    // E001 with system 1001 gives E0011001, and a missing source system counts as
                    // 0.
                    String numberSourceSysId = number + sourceSysId;
                    List<FourFloorPersonIdEntry> oldDataMappingList = numberSourceSysIdAndDataMappingMap.getOrDefault(numberSourceSysId, new ArrayList<>());
                    it.setDepempId(it.getBizDataKey());
                    // 当前工号在四层映射中没有生效的数据
                    if (CollectionUtils.isEmpty(oldDataMappingList)) {
                        LOG.info("addDataMappingOtherFieldId oldDataMappingList is not exist");
                        it.setPersonId(ID.genLongId());
                        it.setEmployeeId(ID.genLongId());
                        it.setCmpempId(ID.genLongId());
                        FourFloorPersonIdEntry fourFloorPersonIdEntry = new FourFloorPersonIdEntry(it.getPersonId(),
                                it.getEmployeeId(), it.getCmpempId(), it.getDepempId());
                        oldDataMappingList.add(fourFloorPersonIdEntry);
                        numberSourceSysIdAndDataMappingMap.put(numberSourceSysId, oldDataMappingList);
                    }
                    // 工号冲突判定：员工状态为 true 时沿用已有的四层id
                    else if (null != employeeStatusMap.get(it.getNumber()) &&
                            Boolean.TRUE.equals(employeeStatusMap.get(it.getNumber()))) {
                        // 任职记录修复
                        LOG.info("addDataMappingOtherFieldId add personEmpOrgrels ");
                        // Index 0 is taken when several status-2 mappings share the key. The
                        // status stays 2 and depempid keeps the business key.
                        it.setPersonId(oldDataMappingList.get(0).getPersonId());
                        it.setEmployeeId(oldDataMappingList.get(0).getEmployeeId());
                        it.setCmpempId(oldDataMappingList.get(0).getCmpempId());
                    }
                    // 工号已存在，按新入职处理
                    else {
                        LOG.info("addDataMappingOtherFieldId New job number occupied for onboarding\n");
                        // 这个标识在更新生效状态时用来判断是否需要废弃原工号映射
                        bizDataSyncDataMappingBo.setOtherInfo(false);
                        // 调用API返回的人员名单的集成id与工作经历集成id不一致，重新生成集成id
                        it.setPersonId(ID.genLongId());
                        it.setEmployeeId(ID.genLongId());
                        it.setCmpempId(ID.genLongId());
                        // 任职经历修复，工号映射生成试用生效
                        it.setEffectiveStatus("1");
                        // On this path the args carry oldEmpNumber, which is empty here.
                        Map<String, Long> fourFloorPersonIdMap = getFourFloorPersonIdMap(it);
                        BizPersonDataMappingArgs args = buildBizPersonDataMappingArgs(sourceDataKey, number, oldEmpNumber, fourFloorPersonIdMap);
                        argsList.add(args);
                    }
                }
            });
            // Runs only after all mappings are filled, and it receives args only for the mappings
            // that were set to status 1.
            handleExtend(needSaveDataMappingList, argsList);
        }
    }

    /**
     * Packs one mapping's number, old number, source key and id map for the extension hook.
     */
    private BizPersonDataMappingArgs buildBizPersonDataMappingArgs(String sourceDataKey, String number,
                                                                   String oldNumber, Map<String, Long> fourFloorPersonIdMap) {
        BizPersonDataMappingArgs args = new BizPersonDataMappingArgs();
        args.setNumber(number);
        args.setOldNumber(oldNumber);
        args.setSourceDataKey(sourceDataKey);
        args.setPersonIdMap(fourFloorPersonIdMap);
        return args;
    }

    /**
     * Lets the extension adjust the generated ids, then writes them back. Mappings are matched to
     * args by source data key, so two args with the same key make Collectors.toMap throw
     * IllegalStateException.
     */
    private void handleExtend(List<DataMapping> needSaveDataMappingList, List<BizPersonDataMappingArgs> argsList) {
        // 无扩展插件时使用默认实现
        HRPluginProxy<IBizPersonDataMappingExtendUpdate> pluginProxy = HRPlugInProxyFactory
                .create(new BizPersonDataMappingExtendUpdateDefault(),
                        IBizPersonDataMappingExtendUpdate.class,
                        "kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate",
                        null);
        // The hook receives the whole argsList and may change the values in each args' id map,
        // which is why the maps are read back afterwards. The lambda's null return value is not
        // used.
        pluginProxy.callBefore(adaptor -> {
            adaptor.afterGenerateFourFloorPersonId(argsList);
            return null;
        });
        Map<String, Map<String, Long>> sourceDataKeyIdAndFourFloorPersonIdMap = argsList.stream()
                .collect(Collectors.toMap(BizPersonDataMappingArgs::getSourceDataKey, BizPersonDataMappingArgs::getPersonIdMap));
        needSaveDataMappingList.forEach(dataMapping -> {
            String sourceDataKey = dataMapping.getSourceDataKey();
            Map<String, Long> fourFloorPersonIdMap = sourceDataKeyIdAndFourFloorPersonIdMap.get(sourceDataKey);
            if (fourFloorPersonIdMap != null) {
                dataMapping.setPersonId(fourFloorPersonIdMap.get("personid"));
                dataMapping.setEmployeeId(fourFloorPersonIdMap.get("employeeid"));
                dataMapping.setDepempId(fourFloorPersonIdMap.get("depempid"));
                dataMapping.setCmpempId(fourFloorPersonIdMap.get("cmpempid"));
                // bizdatakey follows the possibly changed depempid, so the stored row keeps
                // bizdatakey and depempid equal. Mappings without args keep the ids that were set
                // earlier.
                dataMapping.setBizDataKey(fourFloorPersonIdMap.get("depempid"));
            }
        });

    }

    /**
     * The keys are the same field names that handleExtend reads back.
     */
    private Map<String, Long> getFourFloorPersonIdMap(DataMapping it) {
        Map<String, Long> fourFloorPersonIdMap = Maps.newHashMapWithExpectedSize(4);
        fourFloorPersonIdMap.put("personid", it.getPersonId());
        fourFloorPersonIdMap.put("employeeid", it.getEmployeeId());
        fourFloorPersonIdMap.put("depempid", it.getDepempId());
        fourFloorPersonIdMap.put("cmpempid", it.getCmpempId());
        return fourFloorPersonIdMap;
    }

    /**
     * 获得已存在四层id的 key= number + sourceSysId
     */
    private Map<String, List<FourFloorPersonIdEntry>> getOldDataMappingInfo(List<DataMapping> needSaveDataMappingList) {
        List<String> numberList = Lists.newArrayListWithExpectedSize(needSaveDataMappingList.size());
        List<Long> sourceSysIdList = Lists.newArrayListWithExpectedSize(needSaveDataMappingList.size());
        // Filter lists are built from every mapping in the batch, using 0 for a missing source
        // system.
        needSaveDataMappingList.forEach(dataMapping -> {
            numberList.add(dataMapping.getNumber());
            DynamicObject sourceSys = dataMapping.getSourceSys();
            sourceSysIdList.add(sourceSys != null ? sourceSys.getLong("id") : 0L);
        });
        // 查询已生效的工号映射
        QFilter sourceSysFilter;
        // The number filter and the system filter are independent, so a row may match the number
        // of one mapping and the system of another. Grouping by the combined key below keeps such
        // rows apart during lookup.
        sourceSysFilter = new QFilter("hrdisourcesys.id", "in", sourceSysIdList);
        QFilter numberFilter = new QFilter("number", "in", numberList);
        QFilter effectiveStatusFilter = new QFilter("effectivestatus", "=", "2");
        DynamicObject[] dynamicObjects = this.query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey,personid,employeeid,depempid,cmpempid,number,effectivestatus",
                new QFilter[] {sourceSysFilter, numberFilter, effectiveStatusFilter});
        Map<String, List<FourFloorPersonIdEntry>> numberSourceSysIdAndDataMappingMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Stream.of(dynamicObjects).forEach(dd -> {
                String number = dd.getString("number");
                DynamicObject sourceSys = dd.getDynamicObject("hrdisourcesys");
                long sourceSysId = sourceSys != null ? sourceSys.getLong("id") : 0L;
                List<FourFloorPersonIdEntry> oldDataMappingList = numberSourceSysIdAndDataMappingMap.getOrDefault(number + sourceSysId, new ArrayList<>());
                // Arguments go in the order personid, employeeid, cmpempid, depempid, the same
                // order used in addDataMappingOtherFieldId.
                FourFloorPersonIdEntry fourFloorPersonIdEntry = new FourFloorPersonIdEntry(
                        dd.getLong("personid"),
                        dd.getLong("employeeid"),
                        dd.getLong("cmpempid"),
                        dd.getLong("depempid"));
                oldDataMappingList.add(fourFloorPersonIdEntry);
                // Several status-2 rows with the same key collect in one list in query order, and
                // the caller takes the first.
                numberSourceSysIdAndDataMappingMap.put(number + sourceSysId, oldDataMappingList);
            });
        }
        return numberSourceSysIdAndDataMappingMap;
    }

    @Override
    public void addOtherField(DynamicObject dy, DataMapping dataMapping) {
        // Writes the four ids, the number and the status onto the row; bizdatakey and the source
        // fields are not set here.
        dy.set("personid", dataMapping.getPersonId());
        dy.set("cmpempid", dataMapping.getCmpempId());
        dy.set("employeeid", dataMapping.getEmployeeId());
        dy.set("depempid", dataMapping.getDepempId());
        dy.set("number", dataMapping.getNumber());
        dy.set("effectivestatus", dataMapping.getEffectiveStatus());
    }

    @Override
    public void setDataMappingOtherField(DataMapping dm, DataMapping dataMapping) {
        // Copies from the first argument into the second; the business key and source fields are
        // not copied.
        dataMapping.setPersonId(dm.getPersonId());
        dataMapping.setDepempId(dm.getDepempId());
        dataMapping.setEmployeeId(dm.getEmployeeId());
        dataMapping.setCmpempId(dm.getCmpempId());
        dataMapping.setNumber(dm.getNumber());
        dataMapping.setEffectiveStatus(dm.getEffectiveStatus());
    }

    @Override
    public void setQueryMappingOtherField(List<DynamicObject> midDynamicObjectList, DataMapping dataMapping) {
        // Takes the number from the first row's empnumber2 field; the list must not be empty, or
        // List.get throws IndexOutOfBoundsException.
        DynamicObject dy = midDynamicObjectList.get(0);
        dataMapping.setNumber(dy.getString("empnumber2"));
    }

    @Override
    public DynamicObject getEmptyObject() {
        // Delegates to the base service for a blank row of this entity.
        return this.generateEmptyDynamicObject();
    }
}
