/*
 * Converts a batch of integration mid-table rows into business entity objects through a template
 * method. handleData runs the subclass's init, records the batch and builds the
 * alias-to-reference-property map from the mid-table config. It then lets loadBasedata fill the
 * base-data cache and structBizEntity fill entityDycList and pkRelMap, and finally sorts the
 * result. While loading, subclasses call handleBaseDataOrMulBaseData to query the referenced base
 * data per field; while building entities, they call valueConvert to copy each value or resolve it
 * against that cache. Field names are translated both ways through the mid-table-to-entity mapping
 * loaded in the constructor, and resolved base-data rows are published to IntBizSyncContext.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 中间表处理接口抽象实现基类
 */
public abstract class AbstractMidHandle implements IMidHandle {

    /**
     * 日志对象
     */
    protected static final Log LOG = LogFactory.getLog(AbstractMidHandle.class);

    /**
     * Initialised with the field declaration, ahead of the constructor body, because the
     * constructor already uses it to load the field mapping.
     */
    private final IBaseCommonDomainService iBaseCommonDomainService =
        ServiceFactory.getService(IBaseCommonDomainService.class);

    /**
     * id映射
     */
    protected static final String IDMAPPING = "idmapping";

    /**
     * 业务数据实体标识
     */
    protected String entityCode;

    /**
     * 业务主键字段
     */
    protected String businessKey;

    /**
     * 中间表标识
     */
    protected String midTableNumber;

    /**
     * 业务实体类型
     */
    protected MainEntityType dataEntityType;

    /**
     * 当前处理数据
     */
    protected DynamicObject[] currHandleBatchData;

    /**
     * 业务主键字段与批次号字段
     */
    protected Set<String> entityOnlyKeySet;

    /**
     * 表体主键，主表id映射表
     */
    protected Map<Long, Set<Long>> pkRelMap = new HashMap<>();

    /**
     * 中间表与业务表字段映射
     */
    protected Map<String, String> midTblAndEntityMappingMap;

    /**
     * 基础资料缓存
     */
    protected Map<String, List<DynamicObject>> baseDataMap = new HashMap<>();

    /**
     * 中间表属性集合
     */
    protected DataEntityPropertyCollection midTblProps;

    /**
     * 中间表配置
     */
    protected MidTableConfig midTableConfig;

    /**
     * 业务实体数据集合
     */
    protected List<DynamicObject> entityDycList = new ArrayList<>();

    /**
     * 标记表头下，中间表字段
     */
    protected Set<String> midTableFieldSet = new HashSet<>();

    /**
     * 业务实体字段集合
     */
    protected Set<String> bizEntityFieldSet;

    /**
     * 字段映射
     * key：集成中间表字段
     * value：集成配置字段
     */
    protected Map<String, String> bdFieldMap = Maps.newHashMap();

    /**
     * 基础资料缓存
     */
    protected Map<String, DynamicObject> basedataValueMap = new HashMap<>(16);

    public AbstractMidHandle(String entityCode, String businessKey, MainEntityType dataEntityType,
        String midTableNumber) {
        this.entityCode = entityCode;
        this.businessKey = businessKey;
        this.dataEntityType = dataEntityType;
        this.midTableNumber = midTableNumber;
        // Keys are mid-table field names; values are dotted entity paths whose second segment both
        // midTblField2EntityField methods take as the entity field name.
        this.midTblAndEntityMappingMap =
            iBaseCommonDomainService.getMidTableAndEntityMappingWithoutName(midTableNumber);
        // ImmutableSet keeps insertion order, so distributeMainEntity builds its grouping key with
        // the business key value first and the batch number second.
        this.entityOnlyKeySet = ImmutableSet.of(businessKey, "hrdibatchnumber");
        this.midTblProps = MetadataServiceHelper.getDataEntityType(midTableNumber).getProperties();
        this.bizEntityFieldSet =
            MetadataServiceHelper.getDataEntityType(entityCode).getProperties().stream().map(IMetadata::getName)
                .collect(Collectors.toSet());
    }

    /**
     * 数据转换
     *
     * @param dys 中间表数据
     * @return 业务实体数据
     */
    @Override
    public Map<String, Object> handleData(DynamicObject[] dys) {
        // 1. 初始化参数
        init();
        // 2. 装载当前批次数据
        this.currHandleBatchData = dys;
        // 3. 构建基础资料导入属性与别名集合
        this.buildFieldConfigMap();
        // 4. 加载基础资料
        loadBasedata();
        // 6. 构造业务实体
        structBizEntity();
        // 7. 组装并返回业务数据
        if (CollectionUtils.isEmpty(entityDycList)) {
            // Returns a mutable empty map instead of one with "data" and "idmapping" keys, and
            // skips the sort and the context update, so callers must handle both shapes.
            return new HashMap<>(16);
        }

        /*
         * 8.主数据重新排序
         * 8.1.获取idmapping中生成的list，取第一个值分别对比
         */
        dynamicObjectSort(entityDycList);
        // Publishes the cache filled by baseDataHandle, keyed by field value plus mid-table field
        // name, so later stages can look up the referenced row.
        IntBizSyncContext.get().setBasedataValueMap(basedataValueMap);

        // ImmutableMap cannot be modified, but the list and pkRelMap it holds are the same objects
        // this instance keeps.
        return ImmutableMap.of("data", entityDycList,
            AbstractMidHandle.IDMAPPING, pkRelMap);
    }

    /**
     * 构建基础资料导入属性与别名集合
     */
    private void buildFieldConfigMap() {
        // Without a config no entries are added, and any field lacking an entry passes null from
        // bdFieldMap as its query property.
        if (midTableConfig != null) {
            for (MidTableConfigField midTableConfigField : midTableConfig.getFieldConfigList()) {
                // Only integrated, non-header, base-data fields are registered; a repeated alias
                // overwrites the earlier entry, so the last one in the config list wins.
                if (midTableConfigField.isIntField() && !midTableConfigField.isTableHead()
                    && midTableConfigField.isBaseData()) {
                    // 根据导入属性获取数据实体中的属性
                    String importProp = midTableConfigField.getRefProp();
                    String fieldName = midTableConfigField.getNumberAlias();
                    // The key is the mid-table alias, the same name that baseDataHandle and
                    // handleBaseDataOrMulBaseData later look up as propName or fieldName.
                    bdFieldMap.put(fieldName, importProp);
                }
            }
        }
    }

    /**
     * 根据模板引用基础资料属性获取查询基础资料属性
     */
    private String getBaseDataQueryProp(String entryEntityNumber, String importProp) {
        // The cast assumes the referenced entity is a base-data type; any other main entity type
        // would throw ClassCastException.
        BasedataEntityType dataEntityType = (BasedataEntityType)MetadataUtils.getMainEntityType(entryEntityNumber);
        // Translation applies only when the entity lacks a standard number/name pair with an
        // aliased number; for example, "number" on such an entity becomes whatever
        // getNumberProperty returns. Any other value, including null, is returned unchanged.
        if (!entityContainsNumberAndName(dataEntityType)) {
            if ("number".equals(importProp)) {
                return dataEntityType.getNumberProperty();
            } else if ("name".equals(importProp)) {
                return dataEntityType.getNameProperty();
            }
        }
        return importProp;
    }

    /**
     * 实体标准number和name字段是否都存在，且number字段设置了别名
     */
    public static boolean entityContainsNumberAndName(BasedataEntityType dataEntityType) {
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        IDataEntityProperty numberProp = properties.get("number");
        IDataEntityProperty nameProp = properties.get("name");
        // All three conditions must hold; a number field without an alias counts as non-standard,
        // so the entity's own number or name property is queried instead.
        return Objects.nonNull(numberProp) && Objects.nonNull(nameProp)
            && HRStringUtils.isNotEmpty(numberProp.getAlias());
    }

    /**
     * 数据转换
     *
     * @param dys 中间表数据
     * @return 业务实体数据
     */
    @Override
    public Map<String, Object> handleData(DynamicObject[] dys, MidTableConfig midTableConfig) {
        // The config stays on the instance and is also used by later calls to the single-argument
        // handleData.
        this.midTableConfig = midTableConfig;
        return handleData(dys);
    }

    /**
     * 初始化参数
     */
    protected abstract void init();

    /**
     * 构造业务实体
     */
    protected abstract void structBizEntity();

    /**
     * 加载基础资料
     */
    protected abstract void loadBasedata();

    /**
     * 设置基础资料运行时数据
     *
     * @param fieldValSet 批次数据集字段值集合
     * @param entityType 字段所属基础资料标识
     * @param fieldName 字段标识
     * @param belongEntityCode 字段所属实体标识
     * @param queryProp 查询属性
     */
    protected void baseDataMapSetVal(Set<String> fieldValSet, String entityType, String fieldName,
        String belongEntityCode, String queryProp) {
        // An empty set also counts as all-empty, so no query is issued for it.
        if (isEmptyFieldValSet(fieldValSet)) {
            return;
        }

        List<DynamicObject> dys = baseDataMap.get(entityType);
        // When the type is already cached, for example when two fields reference the same base
        // data, new rows are merged in and deduplicated by id, keeping the earlier copy. The
        // rebuilt list follows the map's order, not the load order.
        if (!CollectionUtils.isEmpty(dys)) {
            dys.addAll(iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(queryProp, entityType, fieldValSet,
                fieldName, belongEntityCode));
            Map<Long, DynamicObject> dycMap = dys.stream().collect(Collectors.toMap((dyc) -> {
                return dyc.getLong("id");
            }, (dyc) -> {
                return dyc;
            }, (k1, k2) -> {
                return k1;
            }));
            baseDataMap.put(entityType, dycMap.values().stream().collect(Collectors.toList()));
        } else {
            // A first load for this type, or a cached empty list, simply replaces the entry.
            baseDataMap.put(entityType,
                iBaseCommonDomainService.loadBaseDataFromDBWithRefProp(queryProp, entityType, fieldValSet, fieldName,
                    belongEntityCode));
        }
    }

    /**
     * 判断获取到值是否都是空，如果都是则跳过该字段基础资料值的查询
     * 
     * @param fieldValSet 批量数据指定字段值
     * @return 是否全部为空
     */
    private boolean isEmptyFieldValSet(Set<String> fieldValSet) {
        for (String fieldVal : fieldValSet) {
            if (StringUtils.isNotEmpty(fieldVal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 组装主实体数据集合
     * 
     * @param dy 中间表数据
     * @param midTblDataMap 中间表业务主键与数据集合映射
     */
    protected void distributeMainEntity(DynamicObject dy, Map<String, List<DynamicObject>> midTblDataMap) {
        // The key is each value of entityOnlyKeySet followed by '|'; for example, business key
        // "E001" and batch "B1" give "E001|B1|", so rows sharing both land in one group in call
        // order.
        StringBuilder sb = new StringBuilder();
        entityOnlyKeySet.forEach(it -> sb.append(dy.getString(it)).append('|'));
        String key = sb.toString();
        if (!midTblDataMap.containsKey(key)) {
            midTblDataMap.put(key, new ArrayList<>());
        }
        midTblDataMap.get(key).add(dy);
    }

    protected long getId(List<DynamicObject> midList, long id) {
        if (CollectionUtils.isEmpty(midList)) {
            return id;
        }
        return id;
    }

    /**
     * 属性值转换
     *
     * @param midDyc 中间表数据
     * @param bizDyc 业务数据
     * @param prop 属性
     */
    protected void valueConvert(DynamicObject midDyc, DynamicObject bizDyc, IDataEntityProperty prop) {
        // 1. 转换值
        String propName = entityField2MidTblField(prop);
        // The entity property is first mapped back to its mid-table column, falling back to the
        // property's own name.
        String midDycFieldVal = midDyc.getString(propName);
        if (prop instanceof BasedataProp) {
            // 基础资料
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                // Uses the rows loaded for the property's base entity; a value with no matching
                // row leaves the field unchanged rather than null.
                baseDataHandle(bizDyc, midDycFieldVal, this.baseDataMap.get(((BasedataProp)prop).getBaseEntityId()),
                    propName);
            } else {
                // An empty source value clears a single-select reference explicitly.
                bizDyc.set(prop.getName(), null);
            }
        } else if (prop instanceof MulBasedataProp) {
            // 多选基础资料
            midDycFieldVal = midDycFieldVal + "," + midDyc.getString(propName + "_tag");
            if (HRStringUtils.isNotEmpty(midDycFieldVal)) {
                mulBaseDataHandle(bizDyc, midDycFieldVal,
                    this.baseDataMap.get(((MulBasedataProp)prop).getBaseEntityId()), propName);
            }
        } else {
            // Plain fields are copied as the raw stored object, with no type conversion here.
            bizDyc.set(prop.getName(), midDyc.get(propName));
        }
    }

    /**
     * 基础资料处理
     * 
     * @param bizDyc 业务实体数据
     * @param dycFieldVal 数据字段值
     * @param dys 基础资料
     */
    protected void baseDataHandle(DynamicObject bizDyc, String dycFieldVal, List<DynamicObject> dys,
        String propName) {
        // With nothing cached for this base entity, the field is left as it was.
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        String entityNumber = dys.get(0).getDataEntityType().getName();
        // bdFieldMap is keyed by mid-table name, so propName must be the mid-table column, which
        // is what valueConvert passes.
        String importProp = getBaseDataQueryProp(entityNumber, bdFieldMap.get(propName));
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();
        for (DynamicObject dyc : dys) {
            // The first cached row whose query property equals the value wins; later rows with the
            // same value are ignored.
            if (HRStringUtils.equals(dycFieldVal, dyc.getString(importProp))) {
                // 将基础资料引用属性对应ID值，放入中间缓存
                basedataValueMap.put(dycFieldVal + propName, dyc);
                // When the entity has no property named like the mid-table column, the row is
                // assigned under the mapped entity field name instead.
                if (!bizDycProperties.containsKey(propName)) {
                    bizDyc.set(midTblField2EntityField(propName), dyc);
                    return;
                }
                bizDyc.set(propName, dyc);
                return;
            }
        }
    }

    /**
     * 多选基础资料处理
     * 
     * @param bizDyc 业务实体数据
     * @param dycFieldVal 数据字段值
     * @param dys 基础资料
     */
    protected void mulBaseDataHandle(DynamicObject bizDyc, String dycFieldVal, List<DynamicObject> dys,
        String propName) {
        // New rows are appended to the collection the entity already holds under this name.
        DynamicObjectCollection docs = bizDyc.getDynamicObjectCollection(propName);
        // Tokens are trimmed and empty ones dropped, so "A, ,B," yields A and B.
        Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
        List<String> fieldValList = Lists.newArrayList(splitter.splitToList(dycFieldVal));
        // Matched on the property the values were loaded by, as in baseDataHandle, or on "number"
        // or "name" when none is configured; a token matching none is silently dropped.
        String importProp = CollectionUtils.isEmpty(dys) ? null
            : getBaseDataQueryProp(dys.get(0).getDataEntityType().getName(), bdFieldMap.get(propName));
        fieldValList.forEach(val -> {
            for (DynamicObject dyc : dys) {
                if (HRStringUtils.isNotEmpty(importProp) ? HRStringUtils.equals(val, dyc.getString(importProp))
                    : HRStringUtils.equals(val, dyc.getString("number")) || HRStringUtils.equals(val, dyc.getString("name"))) {
                    // Each match becomes a new row whose fbasedataid points at the base-data
                    // object; a token repeated in the input produces repeated rows.
                    DynamicObject dy = new DynamicObject(docs.getDynamicObjectType());
                    dy.set("fbasedataid", dyc);
                    docs.add(dy);
                    break;
                }
            }
        });
        // Uses the same fallback as baseDataHandle: assign under the mapped entity field name when
        // the mid-table name is not a property.
        DataEntityPropertyCollection bizDycProperties = bizDyc.getDynamicObjectType().getProperties();
        if (!bizDycProperties.containsKey(propName)) {
            bizDyc.set(midTblField2EntityField(propName), docs);
            return;
        }
        bizDyc.set(propName, docs);
    }

    /**
     * 动态对象排序
     *
     * @param entityDycList 业务实体数据集合
     */
    private void dynamicObjectSort(List<DynamicObject> entityDycList) {
        // Orders entities by the first id in their pkRelMap set, with an empty set counting as 0;
        // for example, sets {5} and {3} put the second entity first. List.sort is stable, so equal
        // keys keep structBizEntity's order.
        entityDycList.sort((dyc1, dyc2) -> {
            Long dycId1 = pkRelMap.get(dyc1.getLong("id")).stream().findFirst().orElse(0L);
            Long dycId2 = pkRelMap.get(dyc2.getLong("id")).stream().findFirst().orElse(0L);
            return dycId1.compareTo(dycId2);
        });
    }

    /**
     * 处理基础资料或多选基础资料属性
     *
     * @param entityFieldMap 数据实体属性集合
     * @param fieldName 属性名
     * @param prop 属性
     */
    protected void handleBaseDataOrMulBaseData(Map<String, IDataEntityProperty> entityFieldMap, String fieldName,
        IDataEntityProperty prop) {
        // 每行数据所属基础资料
        String belongEntityCode = getBelongEntityCode(prop);
        // 每个数据字段对应值集合，用于查询基础资料
        Set<String> fieldValSet = new HashSet<>();
        // Collects this field's value from every row in the batch; the set removes duplicates, so
        // each distinct value is queried once.
        if (prop instanceof BasedataProp) {
            // 基础资料
            Arrays.stream(currHandleBatchData).map(dyc -> dyc.getString(fieldName))
                .forEach(fieldVal -> fieldValSet.add(fieldVal));
            String fieldNameCopy = midTblField2EntityField(entityFieldMap, fieldName);
            // The mid-table name is translated first because, when it is not itself a key in
            // entityFieldMap, the property is found under the entity field name.
            String entityType = ((BasedataProp)entityFieldMap.get(fieldNameCopy)).getBaseEntityId();
            // 查询属性
            String importProp = getBaseDataQueryProp(entityType, this.bdFieldMap.get(fieldName));
            baseDataMapSetVal(fieldValSet, entityType, fieldNameCopy, belongEntityCode, importProp);
        } else if (prop instanceof MulBasedataProp) {
            // 多选基础资料
            Arrays.stream(currHandleBatchData).map(
                dyc -> dyc.getString(fieldName) + "," + dyc.getString(fieldName + "_tag"))
                .forEach(fieldVal -> fieldValSet.addAll(new HashSet<>(Lists.newArrayList(
                    Splitter.on(",").trimResults().omitEmptyStrings().splitToList(fieldVal)))));
            String fieldNameCopy = midTblField2EntityField(entityFieldMap, fieldName);
            String entityType = ((MulBasedataProp)entityFieldMap.get(fieldNameCopy)).getBaseEntityId();
            // 查询属性
            String importProp = getBaseDataQueryProp(entityType, this.bdFieldMap.get(fieldName));
            baseDataMapSetVal(fieldValSet, entityType, fieldNameCopy, belongEntityCode, importProp);
        }
    }

    /**
     * 获取所属的业务实体
     *
     * @param prop 属性
     * @return 所属的业务实体
     */
    protected abstract String getBelongEntityCode(IDataEntityProperty prop);

    /**
     * Returns fieldName when it is already an entity property or is unmapped; otherwise it returns
     * the second segment of the mapped path, so "entryentity.dept.number" gives "dept". The mapped
     * path must have at least two segments.
     */
    protected String midTblField2EntityField(Map<String, IDataEntityProperty> entityFieldMap, String fieldName) {
        IDataEntityProperty property = entityFieldMap.get(fieldName);
        String fieldVal = midTblAndEntityMappingMap.get(fieldName);
        if (property == null && HRStringUtils.isNotEmpty(fieldVal)) {
            List<String> entryFieldNameList = Lists.newArrayList(
                Splitter.on(".").trimResults().omitEmptyStrings().splitToList(fieldVal));
            return entryFieldNameList.get(1);
        }
        return fieldName;
    }

    /**
     * Like the overload above, but without the property check, so a mapped name is always
     * translated even if it also names a property.
     */
    private String midTblField2EntityField(String fieldName) {
        String fieldVal = midTblAndEntityMappingMap.get(fieldName);
        if (HRStringUtils.isNotEmpty(fieldVal)) {
            List<String> entryFieldNameList = Lists.newArrayList(
                Splitter.on(".").trimResults().omitEmptyStrings().splitToList(fieldVal));
            return entryFieldNameList.get(1);
        }
        return fieldName;
    }

    /**
     * Reverse lookup used by valueConvert; if several mapping entries match, the first one the map
     * iterates wins, and if none match the property name itself is used.
     */
    private String entityField2MidTblField(IDataEntityProperty property) {
        String propertyName = property.getName();
        String belongEntityName = property.getParent().getName();
        Optional<String> midTblFieldName = midTblAndEntityMappingMap.entrySet().stream().filter(entry -> {
            // The path is the field itself or the field followed by ".number"/".name", so
            // "entry.dept" does not match "entry.deptname".
            if ((entry.getValue() + ".").startsWith(belongEntityName + "." + propertyName + ".")) {
                return true;
            }
            return false;
        }).map((entry) -> {
            return entry.getKey();
        }).findFirst();
        return midTblFieldName.isPresent() ? midTblFieldName.get() : propertyName;
    }
}
