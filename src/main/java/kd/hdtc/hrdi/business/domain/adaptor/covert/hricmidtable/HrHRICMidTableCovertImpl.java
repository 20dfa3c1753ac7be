/*
 * Converts employee rows from an intermediate table into DataMapping records and links each row to
 * person, employment-relation and managing-scope ids found in related intermediate tables.
 * parseInitMidTableNumber splits the valid table numbers by entity. Those of the onboard/quit
 * employee-experience entities are returned for direct processing, and all others go into
 * refMidTableNumberMap, which toRefMidTableNumberJson serialises. covert takes that JSON back,
 * reloads it into the same map, and queries each related table for the batch's employee numbers.
 * It fills one PersonMidDataMapping per number, then copies those ids onto the mappings matched by
 * empnumber.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IHricMidtableTplEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 中间表入库转换
 */
public class HrHRICMidTableCovertImpl implements IHRICMidTableCovert {
    private static Log LOG = LogFactory.getLog(HrHRICMidTableCovertImpl.class);

    private final IIntSourceSysDomainService intSourceSysDomainService =
        ServiceFactory.getService(IIntSourceSysDomainService.class);
    /**
     * Used only by initPersonModelData, to read the related tables filtered by employee number.
     */
    private final IHricMidtableTplEntityService midTableTplEntityService =
        ServiceFactory.getService(IHricMidtableTplEntityService.class);

    /**
     * Tables of these entities key their rows by "number" rather than empnumber, and their
     * business ids become the person id.
     */
    private static final Set<String> ONBOARDPERSON_INIT_ENTITY =
        ImmutableSet.of("hrpi_onboardperson_init", "hrpi_quitperson_init");
    /**
     * Business ids from these entities' tables become the employee id.
     */
    private static final Set<String> EMPENTREL_INIT_ENTITY =
        ImmutableSet.of("hrpi_empentrel_init", "hrpi_empnonentrel_init");
    /**
     * The only entities whose table numbers parseInitMidTableNumber returns. Because they are
     * never stored in refMidTableNumberMap, they are never queried for person links.
     */
    private static final Set<String> ONBOARDEMPEXP_INIT_ENTITY =
        ImmutableSet.of("hrpi_onboardempexp_init", "hrpi_quitempexp_init");
    /**
     * Business ids from these entities' tables become the managing employee id, which is later
     * copied to the mapping's cmpempId.
     */
    private static final Set<String> MANAGINGSCOPE_INIT_ENTITY =
        ImmutableSet.of("hrpi_managingscope_init", "hrpi_quitmanagescope_init");
    /**
     * This column joins the rows being converted to the related table rows, so queryFields must
     * keep loading it.
     */
    private static final String EMP_NUMBER = "empnumber";
    /**
     * Maps entity name to related table numbers. It is filled by parseInitMidTableNumber and
     * preHandlePersonModel and never cleared, so a reused instance carries entries from earlier
     * calls.
     */
    private Map<String, Set<String>> refMidTableNumberMap = Maps.newHashMapWithExpectedSize(4);

    @Override
    public Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap) {
        // Null or empty input gives null rather than an empty set.
        if (CollectionUtils.isEmpty(initMidTableNumberMap)) {
            LOG.info("the HrHRICMidTableCovertImpl parseInitMidTableNumber param is null");
            return null;
        }
        Set<String> initMidTableNumber = Sets.newHashSetWithExpectedSize(4);
        initMidTableNumberMap.forEach((initEntityObject, midTableNumbers) -> {
            // Valid numbers are gathered per entity first. An entity whose tables all fail the G1
            // check is therefore still stored, with an empty set.
            Set<String> midTableNumberTpl = Sets.newHashSetWithExpectedSize(midTableNumbers.size());
            for (String midTableNumber : midTableNumbers) {
                if (isValidMidTableNumber(midTableNumber)) {
                    midTableNumberTpl.add(midTableNumber);
                }
            }
            // For {hrpi_onboardempexp_init: [t1], hrpi_empentrel_init: [t2]} with both valid, the
            // method returns {t1} and stores hrpi_empentrel_init -> {t2}.
            if (ONBOARDEMPEXP_INIT_ENTITY.contains(initEntityObject)) {
                initMidTableNumber.addAll(midTableNumberTpl);
            } else {
                // put replaces any set stored earlier for the same entity.
                refMidTableNumberMap.put(initEntityObject, midTableNumberTpl);
            }
        });
        return initMidTableNumber;
    }

    @Override
    public String toRefMidTableNumberJson() {
        if (CollectionUtils.isEmpty(refMidTableNumberMap)) {
            return null;
        }
        // Yields a JSON object of entity name to an array of table numbers, the shape
        // preHandlePersonModel parses back.
        return JSON.toJSONString(refMidTableNumberMap);
    }

    @Override
    public List<DataMapping> covert(String entityObjId, List<DynamicObject> midTableDataList, String refMidTableJson) {
        if (CollectionUtils.isEmpty(midTableDataList)) {
            return null;
        }
        // Rows without a source system are skipped, and for a duplicate number the first row's
        // object is kept.
        Map<String, DynamicObject> sourceSysMap =
            midTableDataList.stream()
                .filter(dynamicObject -> dynamicObject.getDynamicObject("hricsourcesys") != null)
                .collect(
                    Collectors.toMap(midTableData -> midTableData.getString("hricsourcesys.number"),
                        (midTableData -> midTableData.getDynamicObject("hricsourcesys")), (v1, v2) -> v1));

        Map<String, DynamicObject> sourSysMap = intSourceSysDomainService.querySourceSysByHRICNumber(sourceSysMap);
        // 预处理基础人员模型数据，支持雇佣关系、人员信息、管理范围实体对应到员工关系
        Map<String, PersonMidDataMapping> personMidDataMappingMap = preHandlePersonModel(midTableDataList, refMidTableJson);
        List<DataMapping> dataMappingList = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        for (DynamicObject depMidTableData : midTableDataList) {
            // The employee number serves both as the mapping number and as the key into
            // personMidDataMappingMap.
            String depMidTableNumber = depMidTableData.getString(EMP_NUMBER);
            DynamicObject sourceSys = sourSysMap.get(depMidTableData.getString("hricsourcesys.number"));
            DataMapping dataMapping = new DataMapping();
            dataMapping.setNumber(depMidTableNumber);
            dataMapping.setEntityObjId(entityObjId);
            // Every mapping built here carries effective status "2", which the other
            // implementations do not set.
            dataMapping.setEffectiveStatus("2");
            if (sourceSys != null) {
                dataMapping.setSourceSys(sourceSys);
            }
            dataMapping.setSourceDataKey(depMidTableData.getString("hricsourcesyskey"));
            dataMapping.setBizDataKey(depMidTableData.getLong("hricbizid"));
            // hricbizid fills both the business data key and the depemp id, so the two match on
            // each mapping.
            dataMapping.setDepempId(depMidTableData.getLong("hricbizid"));
            // The map is null when refMidTableJson is empty or parses to an empty map. In that
            // case no person links are set.
            if (personMidDataMappingMap != null) {
                PersonMidDataMapping personMidDataMapping = personMidDataMappingMap.get(depMidTableNumber);
                // A number with no related rows gets no ids. An id whose table had no match is
                // passed on as null.
                if (personMidDataMapping != null) {
                    dataMapping.setPersonId(personMidDataMapping.getPersonId());
                    dataMapping.setEmployeeId(personMidDataMapping.getEmployeeId());
                    dataMapping.setCmpempId(personMidDataMapping.getManageEmpId());
                }
            }
            dataMappingList.add(dataMapping);
        }
        return dataMappingList;
    }

    @Override
    public String queryFields() {
        // Extends the base fields with hricsourcesys.number, read for the source-system lookup,
        // and empnumber, the join key; covert needs both.
        return "id, hricsourcesys, hricsourcesys.number, hricsourcesyskey, hricbizid, empnumber";
    }

    private Map<String, PersonMidDataMapping> preHandlePersonModel(List<DynamicObject> midTableDataList,
        String refMidTableJson) {
        // Returning null here makes covert skip all person linking.
        if (CollectionUtils.isEmpty(midTableDataList) || StringUtils.isEmpty(refMidTableJson)) {
            return null;
        }
        // fastjson parses JSON arrays inside the object as JSONArray, which this cast relies on.
        Map<String, JSONArray> refMidTableNumbers =
            (Map<String, JSONArray>)JSON.parseObject(refMidTableJson, Map.class);
        if (CollectionUtils.isEmpty(refMidTableNumbers)) {
            return null;
        }
        // Each array is re-serialised and parsed as a Set, then merged into the shared map. This
        // overwrites the same entity's entry but keeps other entries.
        refMidTableNumbers.forEach((initEntityObject, midTables) -> {
            Set<String> set = (Set<String>)JSONObject.parseObject(midTables.toJSONString(), Set.class);
            refMidTableNumberMap.put(initEntityObject, set);
        });
        // The batch's employee numbers, duplicates included, become the filter for every related
        // query.
        List<String> empNumberList = midTableDataList.stream().map(midTableData -> midTableData.getString(EMP_NUMBER))
            .collect(Collectors.toList());
        Map<String, PersonMidDataMapping> personMidDataMappingMap = new HashMap<>(midTableDataList.size());
        // Iterates the whole shared map, so entities stored earlier on this instance are queried
        // too, even when they are absent from the JSON.
        refMidTableNumberMap.forEach((initEntityObject, midTables) ->
            initPersonModelData(initEntityObject, midTables, empNumberList, personMidDataMappingMap));
        return personMidDataMappingMap;
    }

    private void initPersonModelData(String initEntityObject, Set<String> midTables, List<String> empNumberList,
        Map<String, PersonMidDataMapping> personMidDataMappingMap) {
        // These defaults apply to related tables keyed by empnumber.
        String queryFields =
            String.join(",", "hricbizid", EMP_NUMBER);
        String mapKey = EMP_NUMBER;
        for (String midTable : midTables) {
            // For person entities the fields and key switch to "number". Since the entity is fixed
            // for the call, each pass gets the same values.
            if (ONBOARDPERSON_INIT_ENTITY.contains(initEntityObject)) {
                // 人员信息
                queryFields = String.join(",", "hricbizid", "number");
                mapKey = "number";
            }
            DynamicObject[] dynamicObjects = midTableTplEntityService.queryMidTableData(midTable, queryFields, mapKey,
                empNumberList);
            // A table with no matching rows contributes nothing and the next table is tried.
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                continue;
            }

            for (DynamicObject dynamicObject : dynamicObjects) {
                String number = dynamicObject.getString(mapKey);
                long bizId = dynamicObject.getLong("hricbizid");
                // One holder per number is shared across all tables and entities, so ids
                // accumulate on it, and a later row for the same entity overwrites an earlier id.
                PersonMidDataMapping personMidDataMapping =
                    personMidDataMappingMap.computeIfAbsent(number, key -> new PersonMidDataMapping(number));
                // Example: an hrpi_empentrel_init row with empnumber E1 and hricbizid 7 sets
                // employeeId 7 on E1's holder. Entities in none of the sets only create the
                // holder.
                if (ONBOARDPERSON_INIT_ENTITY.contains(initEntityObject)) {
                    personMidDataMapping.setPersonId(bizId);
                } else if (EMPENTREL_INIT_ENTITY.contains(initEntityObject)) {
                    personMidDataMapping.setEmployeeId(bizId);
                } else if (MANAGINGSCOPE_INIT_ENTITY.contains(initEntityObject)) {
                    personMidDataMapping.setManageEmpId(bizId);
                }
            }
        }
    }

    /**
     * 中间表人员数据映射
     */
    private static class PersonMidDataMapping {
        /**
         * Key under which the holder is stored in personMidDataMappingMap.
         */
        private String number;
        /**
         * Boxed, so it stays null until a person-entity row is read.
         */
        private Long personId;
        /**
         * Set from employment-relation rows; null until one matches.
         */
        private Long employeeId;
        /**
         * Set from managing-scope rows; null until one matches.
         */
        private Long manageEmpId;

        public PersonMidDataMapping(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Long getPersonId() {
            return personId;
        }

        public void setPersonId(Long personId) {
            this.personId = personId;
        }

        public Long getEmployeeId() {
            return employeeId;
        }

        public void setEmployeeId(Long employeeId) {
            this.employeeId = employeeId;
        }

        public Long getManageEmpId() {
            return manageEmpId;
        }

        public void setManageEmpId(Long manageEmpId) {
            this.manageEmpId = manageEmpId;
        }
    }
}
