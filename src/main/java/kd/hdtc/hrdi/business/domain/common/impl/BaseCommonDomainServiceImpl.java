/*
 * Wraps the platform's HR data helpers for the integration layer. It covers lookups of entity rows
 * by id, boid, name, number or filters, paged and counted queries, base-data lookups by a unique,
 * number or name field, mid-table-to-entity field mappings, and running platform operations. Most
 * query methods build a fresh HRBaseServiceHelper per call, and the only instance state is the
 * mid-table config service. Base-data lookups narrow their filter through buildHisQFilter, so
 * history-model entities are searched under the history model's import rules. commonCallOp is the
 * write path: by operation key it sends ids, a new temporary version, or stored rows refreshed
 * with the incoming values to executeOperate or executeOperateByIdList, which turn results and
 * exceptions into a string map.
 */
package kd.hdtc.hrdi.business.domain.common.impl;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.OperationResultUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.business.servicehelper.AdaptorMetadataCacheHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisInitReturnBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 通用领域服务层
 **/
public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

    /**
     * Supplies the cached mid-table configuration read by getMidTableAndEntityMapping; the field
     * initializer resolves it once for each instance of this class.
     */
    private final IMidTableConfigEntityService iMidTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);
    private static final Log LOG = LogFactory.getLog(BaseCommonDomainServiceImpl.class);
    /**
     * Column list id, name, number returned by the two enable-data lookups, by name and by number.
     */
    private static final String SELECT_PROPERTIES = String.join(",", "id",
            "name", "number");

    /**
     * Operation keys that commonCallOp runs through executeOperateByIdList, passing only primary
     * keys instead of full objects; every other key sends whole objects.
     */
    protected static final List<String> ID_PARAM_OP_TYPE_NUMBER_LIST = ImmutableList.of(
            "delete",
            "enable",
            "disable",
            "unsubmit",
            "his_disable",
            "job_disable_confirm"
    );

    /**
     * 通过名称查询有效的数据
     *
     * @param entityNumber   实体编码
     * @param nameList       名称集合
     * @param excludePkIdList 需要排除的id
     * @return 有效的源数据
     */
    @Override
    public DynamicObjectCollection queryOriginalEnableDataByName(String entityNumber, List<String> nameList, List<Long> excludePkIdList) {
        // A row is returned only if it passes the enable filter, lies outside excludePkIdList when
        // that list has entries, and has a name in nameList; the result carries only id, name and
        // number.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(3);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        // When the exclusion list is empty, no id filter is added, so no row is excluded.
        if (CollectionUtils.isNotEmpty(excludePkIdList)) {
            QFilter excludeIdFilter = new QFilter("id", "not in", excludePkIdList);
            qFilterList.add(excludeIdFilter);
        }
        QFilter nameFilter = new QFilter("name", "in", nameList);
        qFilterList.add(nameFilter);
        return hrBaseServiceHelper.queryOriginalCollection(SELECT_PROPERTIES, qFilterList.toArray(new QFilter[0]));
    }

    /**
     * 通过编号查询有效的数据
     *
     * @param entityNumber   实体编码
     * @param numberList     编号集合
     * @param excludePkIdList 需要排除的id
     * @return 有效的源数据
     */
    @Override
    public DynamicObjectCollection queryOriginalEnableDataByNumber(String entityNumber, List<String> numberList, List<Long> excludePkIdList) {
        // Uses the same filter chain as the name lookup, but matches the number column against
        // numberList.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(3);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        if (CollectionUtils.isNotEmpty(excludePkIdList)) {
            QFilter excludeIdFilter = new QFilter("id", "not in", excludePkIdList);
            qFilterList.add(excludeIdFilter);
        }
        QFilter numberFilter = new QFilter("number", "in", numberList);
        qFilterList.add(numberFilter);
        return hrBaseServiceHelper.queryOriginalCollection(SELECT_PROPERTIES, qFilterList.toArray(new QFilter[0]));
    }

    @Override
    public Map<Long, DynamicObject> queryByIdList(String entityNumber, String selectProperties, List<Long> idList) {
        // Keys each row by its id read as a long; Collectors.toMap gets no merge function here, so
        // two rows with the same id would make it throw IllegalStateException.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dys = hrBaseServiceHelper.query(selectProperties, new QFilter[]{idFilter});
        return Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dd -> dd));
    }

    @Override
    public Map<Object, DynamicObject> queryByFilters(String entityNumber, String selectProperties, QFilter [] qFilters) {
        // Keys rows by the raw id value as read from each row, so callers must look up with the
        // same id type; for example, a Long key does not match an Integer key.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject[] dys = hrBaseServiceHelper.query(selectProperties, qFilters);
        return Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd));
    }

    @Override
    public DynamicObject[] queryByFilters(String entityNumber, String selectProperties,
                                          QFilter[] qFilters, String orderBy) {
        // Returns the rows as an array in the order given by orderBy, without building a map.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        return hrBaseServiceHelper.query(selectProperties, qFilters, orderBy);
    }

    @Override
    public Map<Object, DynamicObject> queryDataByIdList(String entityNumber, String selectProperties, Collection<Object> idList) {
        // Accepts ids of any type and keys the result by the id object read back from each row.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dys = hrBaseServiceHelper.query(selectProperties, new QFilter[]{idFilter});
        return Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd));
    }

    @Override
    public Map<Object, DynamicObject> queryCurrentVersionDataByIdList(String entityNumber, String selectProperties, Collection<Object> boIdList) {
        // Filters on boid plus the current-version filter, so each business object yields its
        // current history version, keyed by boid; if more than one row per boid came back, toMap
        // would throw IllegalStateException.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("boid", "in", boIdList);
        DynamicObject[] dys = hrBaseServiceHelper.query(selectProperties, new QFilter[]{idFilter, QFilterConstants.Q_CURRENTVERSION});
        return Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.get("boid"), dd -> dd));
    }

    @Override
    public Set<Object> queryHisDataBoIdByIdList(String entityNumber, List<Object> idList) {
        // Returns an empty mutable set early, so no query with an empty in-list is issued.
        if (CollectionUtils.isEmpty(idList)) {
            return new HashSet<>();
        }

        // Looks up history rows by their own id and returns the set of their boid values, so
        // several versions of one business object collapse into one entry.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dys = hrBaseServiceHelper.query("id,boid", new QFilter[]{idFilter});
        return Stream.of(dys).map(dd -> dd.get("boid")).collect(Collectors.toSet());
    }

    @Override
    public DynamicObject queryOneById(String entityNumber, String selectProperties, Object id) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        return hrBaseServiceHelper.queryOne(id);
    }

    @Override
    public Map<Long, DynamicObject> queryByIdList(String entityNumber, String selectProperties,
                                                  Collection<Long> idList, String pkName) {
        // Filters on the caller's key column pkName and keys the map by that column read as a
        // long; when several rows share a value, the merge function keeps the first one returned.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter idFilter = new QFilter(pkName, "in", idList);
        DynamicObject[] dys = hrBaseServiceHelper.query(selectProperties, new QFilter[]{idFilter});
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong(pkName), Function.identity(),
                (dyOld, dyNew) -> dyOld));
    }

    /**
     * 分页查询 根据id升序排序
     *
     * @param entityNumber     实体编码
     * @param selectProperties 查询字段
     * @param qFilters         过滤条件
     * @param pageIndex        页数
     * @param pageSize         分页大小
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters
            , int pageIndex, int pageSize) {
        // Sorts ascending by id so every page has a fixed order; pageIndex and pageSize are passed
        // unchanged to BusinessDataServiceHelper.load.
        return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters
                , "id", pageIndex, pageSize);
    }

    @Override
    public DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters,
                                               String orderBy, int pageIndex, int pageSize) {
        // Pages the same way as the id-ordered overload, but sorts by the caller's orderBy.
        return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters,
                orderBy, pageIndex, pageSize);
    }

    /**
     * 数量查询
     *
     * @param entityNumber 实体编码
     * @param qFilters     过滤条件
     * @return 数量查询
     */
    @Override
    public int count(String entityNumber, QFilter[] qFilters) {
        // Counts the rows that match the filters; the entity number is given both to create the
        // helper and to the count call.
        return HRBaseServiceHelper.create(entityNumber).count(entityNumber, qFilters);
    }

    @Override
    public List<DynamicObject> loadBaseDataFromDBWithRefProp(String entityType, Set<String> fieldValSet, String fieldName, String entityCode) {
        // Resolves fieldName on entityCode's metadata to find the base-data type it references;
        // any property that is not a BasedataProp is cast as a MulBasedataProp.
        IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(entityCode).findProperty(fieldName);
        IDataEntityType relField = null;
        if (property instanceof BasedataProp) {
            relField = ((BasedataProp) property).getComplexType();
        } else {
            relField = ((MulBasedataProp) property).getComplexType();
        }
        // Takes the text between the first character with code 91 and the last character with code
        // 93 in the referenced type's string form, uses it as the selected columns and adds id.
        String relFieldStr = relField.toString();
        String searchField = relFieldStr.substring(relFieldStr.indexOf(91) + 1, relFieldStr.lastIndexOf(93));
        return loadBaseDataFromDB(entityType, fieldValSet, fieldName, entityCode, searchField + ",id");
    }

    @Override
    public List<DynamicObject> loadBaseDataFromDBWithRefProp(String uniqueField, String entityType,
                                                             Set<String> fieldValSet,
                                                             String fieldName, String entityCode) {
        // An empty uniqueField falls back to the overload that searches by the entity's number or
        // name column.
        if (StringUtils.isEmpty(uniqueField)) {
            return loadBaseDataFromDBWithRefProp(entityType, fieldValSet, fieldName, entityCode);
        }
        // Derives the selected columns exactly as the four-argument overload does, then searches
        // on uniqueField instead of number or name.
        IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(entityCode).findProperty(fieldName);
        IDataEntityType relField = null;
        if (property instanceof BasedataProp) {
            relField = ((BasedataProp) property).getComplexType();
        } else {
            relField = ((MulBasedataProp) property).getComplexType();
        }
        String relFieldStr = relField.toString();
        String searchField = relFieldStr.substring(relFieldStr.indexOf(91) + 1, relFieldStr.lastIndexOf(93));
        return loadBaseDataFromDB(uniqueField, entityType, fieldValSet, fieldName, entityCode, searchField + ",id");
    }

    /**
     * 按特定唯一字段查询基础资料
     */
    @Override
    public List<DynamicObject> loadBaseDataFromDB(String uniqueField, String entityType, Set<String> fieldValSet,
                                                  String fieldName, String entityCode, String selectedProperties) {
        // Without a uniqueField, the search falls back to the number-or-name lookup.
        if (StringUtils.isEmpty(uniqueField)) {
            return loadBaseDataFromDB(entityType, fieldValSet, fieldName, entityCode, selectedProperties);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
        // Matches fieldValSet against uniqueField, narrowed by the history-model import filter,
        // and sorts by id descending so newer rows come first in the list.
        QFilter searchFilter = new QFilter(uniqueField, "in", fieldValSet);
        DynamicObject[] dys = serviceHelper.query(selectedProperties,
                buildHisQFilter(entityCode, fieldName, entityType, searchFilter).toArray(), "id desc");
        // An empty result is returned as a new empty list.
        if (ObjectUtils.isEmpty(dys)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(dys);
    }

    @Override
    public List<DynamicObject> loadBaseDataFromDB(String entityType, Set<String> fieldValSet, String fieldName,
                                                  String entityCode, String selectedProperties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
        // The number and name column names come from the adaptor metadata cache for entityType;
        // when neither is known there is nothing to match on, and an empty list is returned.
        String numberFieldName = AdaptorMetadataCacheHelper.getEntityNumberFieldName(entityType);
        String nameFieldName = AdaptorMetadataCacheHelper.getEntityNameFieldName(entityType);
        if (StringUtils.isEmpty(numberFieldName) && StringUtils.isEmpty(nameFieldName)) {
            return new ArrayList<>();
        }

        QFilter searchFilter;
        // The number column is preferred, and the name column is used only when the entity has no
        // number column; for example, an entity with both columns is matched on number, and one
        // with only a name column is matched on name.
        if (StringUtils.isNotEmpty(numberFieldName)) {
            searchFilter = new QFilter(numberFieldName, "in", fieldValSet);
        } else {
            searchFilter = new QFilter(nameFieldName, "in", fieldValSet);
        }
        // Unlike the uniqueField overload, this query requests no sort order.
        DynamicObject[] dys = serviceHelper.query(selectedProperties, buildHisQFilter(entityCode,
                fieldName, entityType, searchFilter).toArray());
        if (ObjectUtils.isEmpty(dys)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(dys);
    }

    @Override
    public List<DynamicObject> query(String midTableNumber, String selectedProperties, Set<Long> idSet) {
        // Loads mid-table rows whose id is in idSet; a null result becomes an empty list, and
        // otherwise the array is copied into a new mutable list.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(midTableNumber);
        DynamicObject[] dys = serviceHelper.query(selectedProperties,
                new QFilter("id", "in", idSet).toArray());
        if (dys == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(dys);
    }

    @Override
    public void save(List<DynamicObject> midDyList) {
        // Converts the list to an array and saves every object in a single call.
        HRBaseServiceHelper.create("").save(midDyList.toArray(new DynamicObject[0]));
    }

    @Override
    public Map<String, String> getMidTableAndEntityMappingWithoutName(String midTableNumber) {
        // Builds the mapping without the extra name entries and inverts it, so keys are mid-table
        // aliases and values are entity paths such as entityCode.field.number.
        return getMidTableAndEntityMapping(midTableNumber, Boolean.FALSE).inverse();
    }

    @Override
    public DynamicObject generateEmptyDynamicObject(String entityNumber) {
        // Supplies the blank object that commonCallOp fills for confirm-change operations.
        return new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
    }

    /**
     * 获取与系统实体对应的中间表实体值
     * 获取系统实体与中间表字段的映射关系
     * 格式：{entityCode.属性编码:中间表编码}
     * 根据entityCode与中间表实体 定位唯一值
     */
    private BiMap<String, String> getMidTableAndEntityMapping(String midTableNumber, boolean containsBasedataName) {
        // The map is a HashBiMap, so each alias can belong to only one key; putting an alias
        // already bound to a different key makes put throw IllegalArgumentException.
        HashBiMap map = HashBiMap.create();
        DynamicObject midTableConfig = iMidTableConfigEntityService.loadFromCache(midTableNumber);
        // Tree entries hold table-head rows and field rows; getPidEntityMap first turns the head
        // rows into a lookup from a field row's pid to its entity code.
        DynamicObjectCollection dynamicObjectCollection = midTableConfig.getDynamicObjectCollection("treeentryentity");
        Map<Long, String> pidEntityMap = this.getPidEntityMap(dynamicObjectCollection);

        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // Only rows flagged both as integration fields and as fields are mapped; head rows and
            // non-integration fields are skipped.
            if (!dynamicObject.getBoolean("isintegrationfield")
                    || !dynamicObject.getBoolean("isfield")) {
                continue;
            }
            String entityNumber = dynamicObject.getString("entitynumber");
            String alias = dynamicObject.getString("numberalias");
            String entityCode = pidEntityMap.get(dynamicObject.getLong("pid"));
            // A field whose alias equals its own field number gets no mapping entry.
            if (HRStringUtils.equals(alias, entityNumber)) {
                continue;
            }

            addMappingInfo(map, entityCode, dynamicObject, containsBasedataName);
        }
        return map;
    }

    /**
     * Uses only table-head rows. Top-level heads (pid 0) map their entry id to their entity
     * number, and billhead rows map their parent's id to their own id. Joining the two maps each
     * billhead row id to its top-level entity, which field rows reference through pid. Example: a
     * head with id 10, pid 0 and entity emp, plus a billhead with id 11 and pid 10, gives {11:
     * emp}, so a field with pid 11 gets entity code emp.
     */
    private Map<Long, String> getPidEntityMap(DynamicObjectCollection dynamicObjectCollection) {
        Map<Long, String> entryIdEntityMap = new HashMap<>(16);
        Map<Long, Long> headEntryIdPidMap = new HashMap<>(16);
        for (DynamicObject dyn : dynamicObjectCollection) {
            if (!dyn.getBoolean("istablehead")) {
                continue;
            }
            String entitNumber = dyn.getString("entitynumber");
            long pid = dyn.getLong("pid");
            long entryId = dyn.getLong("id");
            if (pid == 0L) {
                entryIdEntityMap.put(entryId, entitNumber);
            }
            if ("billhead".equals(entitNumber)) {
                headEntryIdPidMap.put(pid, entryId);
            }
        }

        Map<Long, String> resultMap = new HashMap<>(16);
        entryIdEntityMap.forEach((entryId, entity) -> {
            // A top-level head with no billhead child gets a null key, and a later such head
            // overwrites an earlier one.
            resultMap.put(headEntryIdPidMap.get(entryId), entity);
        });

        return resultMap;
    }

    /**
     * 添加中间表与实体关联字段
     */
    private static void addMappingInfo(Map<String, String> mapping, String entityCode, DynamicObject dynamicObject,
                                       boolean containsBaseDataName) {
        // The key is entityCode.fieldNumber, extended by the reference property. Example with
        // entity emp, field dept and alias f1: a blank referenceprop gives emp.dept → f1. A value
        // of number gives emp.dept.number → f1, plus emp.dept.name → f1a when base-data names are
        // requested. Any other value gives emp.dept.name → f1.
        String entityNumber = dynamicObject.getString("entitynumber");
        String alias = dynamicObject.getString("numberalias");
        String importProp = dynamicObject.getString("referenceprop");
        String key = entityCode + '.' + entityNumber;
        if (HRStringUtils.isEmpty(importProp)) {
            mapping.put(key, alias);
        } else {
            if ("number".equals(importProp)) {
                mapping.put(key + '.' + "number", alias);
                if (containsBaseDataName) {
                    mapping.put(key + '.' + "name", alias + "a");
                }
            } else {
                mapping.put(key + '.' + "name", alias);
            }
        }
    }

    private static QFilter buildHisQFilter(String entityCode, String fieldName, String entityType,
                                           QFilter defaultQFilter) {
        try {
            // Asks the history model for an import filter for this field and entity; when it
            // returns no filter the default filter is used alone, and otherwise the two are
            // combined with and.
            HisInitReturnBo hisInitReturnBo = HisModelController.getInstance().buildImportFilter(entityCode,
                    fieldName, entityType);
            if (!Objects.nonNull(hisInitReturnBo) || !Objects.nonNull(hisInitReturnBo.getqFilter())) {
                return defaultQFilter;
            }
            LOG.info("importbo filter, {}", hisInitReturnBo.getqFilter());
            return defaultQFilter.and(hisInitReturnBo.getqFilter());
        } catch (Exception ex) {
            // Any failure while building the history filter is logged and the plain default filter
            // is used, so base-data lookups still run.
            LOG.error("his error", ex);
            return defaultQFilter;
        }
    }

    /**
     * 通用调用操作
     */
    @Override
    public Map<String, String> executeOperate(String operationKey, String entityNumber, List<DynamicObject> params) {
        OperateOption option = OperateOption.create();
        // Every operation runs with the right flag set to true and isPersonalizeData set to 0,
        // both passed as string variables on the OperateOption.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("isPersonalizeData", "0");

        // Confirm-change operations are also marked as not coming from the edit form.
        if ("confirmchange".equals(operationKey)
                || "confirmchangenoaudit".equals(operationKey)) {
            option.setVariableValue("opFromFormEdit", "false");
        }

        Map<String, String> opResultMap = new HashMap<>(16);
        OperationResult operationResult;
        // An exception from the operation is logged and turned into a map whose single key,
        // allFailed, holds the exception text; otherwise the OperationResult is parsed by
        // OperationResultUtils.
        try {
            operationResult = OperationServiceHelper.executeOperate(operationKey, entityNumber,
                    params.toArray(new DynamicObject[0]), option);
        } catch (Exception ex) {
            LOG.error("executeOperate  error", ex);
            opResultMap.put("allFailed", ex.toString());
            return opResultMap;
        }
        return OperationResultUtils.paraseOpResult(operationResult);
    }

    /**
     * 根据id操作--调用ID参数的操作
     */
    @Override
    public Map<String, String> executeOperateByIdList(String operationKey, String entityNumber, List<Object> ids) {
        // Handles results and exceptions as executeOperate does, but passes primary keys instead
        // of objects and sets only the right flag.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        Map<String, String> opResultMap = new HashMap<>(16);
        OperationResult operationResult;
        try {
            operationResult = OperationServiceHelper.executeOperate(operationKey, entityNumber,
                    ids.toArray(new Object[0]), option);
        } catch (Exception ex) {
            LOG.error("executeOperateByIdList  error", ex);
            opResultMap.put("allFailed", ex.toString());
            return opResultMap;
        }
        return OperationResultUtils.paraseOpResult(operationResult);
    }

    /**
     * 通用操作
     * 1、重新从DB查询出来数据
     * 2、赋值 将新数据值赋值到查询出来的数据上
     * 3、调用操作
     */
    @Override
    public Map<String, String> commonCallOp(String operationKey, String entityNumber, List<DynamicObject> dataList) {
        // Collects ids in input order and maps each id to its incoming object; if two inputs share
        // an id, the map keeps the later one while idList holds the id twice.
        List<Object> idList = Lists.newArrayListWithExpectedSize(dataList.size());
        Map<Object, DynamicObject> idAndDyMap = Maps.newHashMapWithExpectedSize(dataList.size());
        dataList.forEach(dy -> {
            idList.add(dy.get("id"));
            idAndDyMap.put(dy.get("id"), dy);
        });

        List<DynamicObject> dyFromDbList = Lists.newArrayListWithExpectedSize(idAndDyMap.size());
        Map<String, String> opResultMap;
        // Operations in ID_PARAM_OP_TYPE_NUMBER_LIST need only ids, so the incoming field values
        // are not sent.
        if (ID_PARAM_OP_TYPE_NUMBER_LIST.contains(operationKey)) {
            opResultMap = executeOperateByIdList(operationKey, entityNumber, idList);
        }
        // 校验确认变更
        else if ("confirmchange".equals(operationKey)
                || "confirmchangenoaudit".equals(operationKey)) {
            // The set of property names lets sysFieldHandle set the init fields only where the
            // entity declares them.
            Set<String> bizEntityFieldSet = MetadataServiceHelper.getDataEntityType(entityNumber)
                    .getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());

            dataList.forEach(dy -> {
                // Each input is copied onto a blank object and turned into a new temporary version
                // of that record, rather than an update of the existing row.
                DynamicObject newObj = generateEmptyDynamicObject(entityNumber);
                HRDynamicObjectUtils.copy(dy, newObj);
                sysFieldHandle(bizEntityFieldSet, newObj, dy);
                dyFromDbList.add(newObj);
            });

            opResultMap = executeOperate(operationKey, entityNumber, dyFromDbList);

        } else {
            // 从数据库中重新查询出来
            List<String> fieldNumberList = MetadataUtils.getQueryFieldNumberList(entityNumber);
            // Reloads the stored rows with every query field of the entity, so fields the caller
            // did not send keep their stored values.
            Map<Object, DynamicObject> idAndDyMapFromDb =
                    this.queryDataByIdList(entityNumber, String.join(",", fieldNumberList), idList);
            LOG.info("commonCallOp sync idAndDyMapFromDb size:{}", idAndDyMapFromDb.size());
            // 将之前更新的数据copy到新数据上
            idAndDyMap.forEach((id, dy) -> {
                // Incoming values are copied onto the stored row, and when the row is missing the
                // incoming object is sent as is; dyFromDbList follows the HashMap's iteration
                // order, not the input order.
                DynamicObject dyFromDb = idAndDyMapFromDb.get(id);
                if (dyFromDb != null) {
                    DynamicObjectUtils.copy(dy, dyFromDb);
                    dyFromDbList.add(dyFromDb);
                } else {
                    LOG.info("commonCallOp sync, entityNumber={},opType={},id={} data is null",
                            entityNumber, operationKey, id);
                    dyFromDbList.add(dy);
                }
            });

            opResultMap = executeOperate(operationKey, entityNumber, dyFromDbList);
        }

        return opResultMap;
    }

    /**
     * 校验确认变更需要处理的系统字段
     */
    private void sysFieldHandle(Set<String> bizEntityFieldSet, DynamicObject bizDyc, DynamicObject oldDyn) {
        // Clearing id makes the copy a new row, and boid links it to the record it changes, taken
        // from the incoming id; status A and the TEMP history status mark it as a temporary
        // version.
        bizDyc.set("id", null);
        bizDyc.set("boid", oldDyn.get("id"));
        bizDyc.set("status", "A");
        bizDyc.set("datastatus", EnumHisDataVersionStatus.TEMP.getStatus());

        // 初始化来源、初始化状态
        if (bizEntityFieldSet.contains("initdatasource")) {
            bizDyc.set("initdatasource", "2");
        }
        if (bizEntityFieldSet.contains("initstatus")) {
            bizDyc.set("initstatus", "2");
        }
    }

    /**
     * 原始查询不受数据权限影响
     *
     * @param entityNumber 实体
     * @param selectFields 选择字段
     * @param filters      Q条件
     * @return 查询结果，实体或字段为空时返回空数组
     */
    @Override
    public DynamicObject[] queryOriginalArray(String entityNumber, String selectFields, QFilter[] filters) {
        // An empty entity number or an empty field list returns an empty array without querying.
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(selectFields)) {
            return new DynamicObject[0];
        }

        return new HRBaseServiceHelper(entityNumber).queryOriginalArray(selectFields, filters);
    }
}
