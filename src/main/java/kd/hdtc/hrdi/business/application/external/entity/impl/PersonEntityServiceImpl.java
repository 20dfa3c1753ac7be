/*
 * Wraps the person entity (hrpi_person) and the remote hrpi person services for integration use.
 * Most write methods forward their parameter list to a remote service, together with the tag
 * "integration", and cast the reply to a map. The two four-floor lookups add current-version,
 * history-data-status and initialization-status conditions, then call the remote getErManFile.
 * Both pass the returned records through buildFourFloorPersonModels, which turns each record into
 * one FourFloorPersonIdEntry of person, employee, company-employee and department-employee ids.
 * listFieldsFilterInfo chains a remote field lookup into the main-file lookup. queryListByPersonId
 * is the only method that queries the bound entity directly.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * Description: 人员信息表API实现类
 *
 */
public class PersonEntityServiceImpl extends AbstractBaseEntityService implements IPersonEntityService {

    private static final Log LOG = LogFactory.getLog(PersonEntityServiceImpl.class);

    /**
     * Binds the inherited query helpers to the hrpi_person entity, which queryListByPersonId reads
     * through query.
     */
    public PersonEntityServiceImpl() {
        super("hrpi_person");
    }

    /**
     * 查询人员字段。id，name，number，headsculpture
     */
    private static final String SELECT_PROPERTIES = String.join(",", "id", "name", "number", "headsculpture");

    //主档案的档案类别分配ID
    private static final Set<Long> MAIN_FILE_TYPE = ImmutableSet.of(1010L,1050L,1070L,1090L,1110L);

    /**
     * Passes the list unchanged to the remote hrpi IHRPIApplyService.addEmployee with the source
     * tag "integration"; the reply is cast to a map without any check.
     */
    @Override
    public Map<String, Object> addNewPerson(List<Map<String, Object>> personParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIApplyService", "addEmployee", new Object[]{personParamList,"integration"});
    }

    @Override
    public Map<String, Object> savePersonInfo(List<Map<String, Object>> personInfoParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIApplyService", "savePersonInfo", new Object[]{personInfoParamList,"integration"});
    }

    /**
     * Same pattern as savePersonInfo, but it targets the remote saveEmpentrels operation.
     */
    @Override
    public Map<String, Object> saveEmpentrels(List<Map<String, Object>> empentrelsParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIApplyService", "saveEmpentrels", new Object[]{empentrelsParamList,"integration"});
    }

    @Override
    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIApplyService", "saveEmpOrgrels", new Object[]{empOrgrelsParamList,"integration"});
    }

    @Override
    public List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String entityNumber,
                                                                           List<Long> boidList, QFilter filter) {
        // A null filter returns null, not an empty list, so callers must handle null here, unlike
        // in getMainFileFourFloorPersonModels.
        if (filter == null) {
            return null;
        }
        // Adds the current-version, history-data-status and initialization-status conditions to
        // the caller's own filter object before the remote lookup.
        filter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS)
                .and(QFilterConstants.Q_INITSTATUS);
        DynamicObject[] personFileDyns = (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIDepempService", "getErManFile", new Object[]{entityNumber, boidList, filter});
        return buildFourFloorPersonModels(personFileDyns);
    }

    @Override
    public List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String entityNumber, List<Long> boidList) {
        // An empty id list returns an empty list without any remote call.
        if (CollectionUtils.isEmpty(boidList)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Limits the result to business status "1" and to files whose type assignment id is one of
        // the five in MAIN_FILE_TYPE.
        QFilter bizStatusFilter = new QFilter("businessstatus", "=", "1");
        bizStatusFilter.and("filetype.erfiletypeassign", "in", MAIN_FILE_TYPE);
        //当前版本 & 历史数据状态 & 初始化状态
        bizStatusFilter.and(QFilterConstants.Q_CURRENTVERSION).and(QFilterConstants.Q_HISDATASTATUS)
                .and(QFilterConstants.Q_INITSTATUS);
        DynamicObject[] personFileDyns = (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIDepempService", "getErManFile", new Object[]{entityNumber, boidList, bizStatusFilter});
        return buildFourFloorPersonModels(personFileDyns);
    }

    /**
     * 构建四重身份人员模型
     *
     * @param personFileDyns 人员档案集合
     * @return 四重身份人员模型集合
     */
    private List<FourFloorPersonIdEntry> buildFourFloorPersonModels(DynamicObject[] personFileDyns) {
        List<FourFloorPersonIdEntry> resultList;
        // A null reply still yields one placeholder entry with all four ids set to 0, so callers
        // get one entry rather than an empty list; an empty array yields an empty list.
        if (personFileDyns == null) {
            //如果返回为空，则生成空实体
            resultList = Lists.newArrayListWithCapacity(1);
            resultList.add(new FourFloorPersonIdEntry(0L, 0L, 0L, 0L));
        } else {
            // Each record becomes one entry, in the same order, so 3 records give 3 entries.
            resultList = Lists.newArrayListWithCapacity(personFileDyns.length);
            for (DynamicObject personFileDyn : personFileDyns) {
                FourFloorPersonIdEntry fourFloorPerson = new FourFloorPersonIdEntry();
                fourFloorPerson.setPersonId(personFileDyn.getLong("person_id"));
                fourFloorPerson.setEmployeeId(personFileDyn.getLong("employee_id"));
                fourFloorPerson.setCmpempId(personFileDyn.getLong("cmpemp_id"));
                fourFloorPerson.setDepempId(personFileDyn.getLong("depemp_id"));
                resultList.add(fourFloorPerson);
            }
        }
        return resultList;
    }

    @Override
    public Map<Long, DynamicObject> queryListByPersonId(Set<Long> personIdSet) {
        if (CollectionUtils.isEmpty(personIdSet)) {
            return new HashMap<>(16);
        }

        // Loads only id, name, number and headsculpture, and only the current version of each
        // person.
        QFilter idFilter = new QFilter("id", "in", personIdSet);
        DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES,
                new QFilter[]{idFilter, QFilterConstants.Q_CURRENTVERSION});
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>(16);
        }
        // The map is keyed by person id; Collectors.toMap throws IllegalStateException if two rows
        // share an id.
        return Arrays.stream(dynamicObjects)
                .collect(Collectors.toMap(dd -> dd.getLong("id"), Function.identity()));
    }

    @Override
    public Map<String, Boolean> checkEmployeeStatus(List<Object> numberList) {
        if (CollectionUtils.isEmpty(numberList)) {
            return new HashMap<>(16);
        }
        // Numbers are checked in "EMPNUMBER" mode; an empty list returns an empty map before the
        // remote call.
        return (Map<String, Boolean>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "checkEmployeeStatus", new Object[]{numberList,"EMPNUMBER"});
    }

    @Override
    public List<FourFloorPersonIdEntry> listFieldsFilterInfo(String entityNumber, List<Long> idList) {
        // A missing id list or entity number gives an empty list and no remote call.
        if (CollectionUtils.isEmpty(idList) || StringUtils.isEmpty(entityNumber)) {
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter("id", "in", idList);
        DynamicObject[] personFileDys = (DynamicObject[])  HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonSyncService", "listFieldsFilterInfo", new Object[]{"person", qFilter, entityNumber});

        // Collects the person.id of each returned record, so the ids passed in are turned into
        // person ids.
        List<Long> personIdList = Stream.of(personFileDys).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        // The second step always uses the "person" entity, so the caller's entityNumber only
        // scopes the first remote call.
        return this.getMainFileFourFloorPersonModels("person", personIdList);
    }

    @Override
    public Map<String, Long> getPersonInfoByCert(Map<String, Object> certInfoMap) {
        Map<String, Object> serviceResultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getPersonInfoByCert", new Object[]{certInfoMap});
        LOG.info("getPersonInfoByCert result:{}", serviceResultMap);

        // Reads the records under the "data" key of the remote reply.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) serviceResultMap.get("data");
        Map<String, Long> resultMap = new HashMap<>(16);
        dataList.stream().forEach(dataMap -> {
            String number = (String) dataMap.get("number");
            Long credentialstypeId = (Long) dataMap.get("credentialstype_id");
            Map<String, Object> person = (Map<String, Object>) dataMap.get("hrpi_person");

            // The key joins the credential number and the credential type id as text: number "A12"
            // with type 5 gives the key "A125". A later record with the same key overwrites the
            // earlier one.
            resultMap.put(number + credentialstypeId, (Long) person.get("id"));
        });
        return resultMap;
    }
}
