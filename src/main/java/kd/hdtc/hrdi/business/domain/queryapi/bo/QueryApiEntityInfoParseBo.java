/*
 * Turns a query API configuration record into entity and field descriptions for building queries,
 * plus a field tree per entity. Construction reads the main entity and the relation rows from the
 * record. getQueryEntityModelList then lists the main entity and every distinct left or right
 * related entity, and immediately calls getQueryFieldList. That call walks each entity's metadata:
 * header fields, entry (child table) fields and base data references, and fills
 * queryFieldModelList and entityNumberAndFieldTreeNodeListMap. Both collections, and the entity
 * list field, hold their real contents only after getQueryEntityModelList has run.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

/**
 * <p>
 * <b>实体基本信息解析</b>
 * <p>
 */
public class QueryApiEntityInfoParseBo {
    /**
     * Used to log properties that are skipped because they have no display name or no supported
     * type.
     */
    private static final Log LOG = LogFactory.getLog(QueryApiEntityInfoParseBo.class);
    /**
     * Query API配置
     */
    private DynamicObject queryApiConfig;
    /**
     * 主实体
     */
    private DynamicObject mainEntity;
    /**
     * 关联实体信息
     */
    private DynamicObjectCollection relEntryEntity;
    /**
     * 查询实体信息
     */
    private List<QueryEntityModel> queryEntityModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * 查询字段信息
     */
    private List<QueryFieldModel> queryFieldModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * 实体编码-字段树形集合
     */
    Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * <p>
     * <b>构造函数</b><br>
     * <p>
     *
     * @param queryApiConfig Query API配置
     */
    public QueryApiEntityInfoParseBo(DynamicObject queryApiConfig) {
        this.queryApiConfig = queryApiConfig;
        // The main entity may be null. getQueryEntityType then returns null and
        // getQueryEntityModelList returns an empty list.
        this.mainEntity = queryApiConfig.getDynamicObject("mainentityobj");
        // Rows of this collection link a left entity and a right entity. Only those two references
        // are read when the entity list is built.
        this.relEntryEntity = queryApiConfig.getDynamicObjectCollection("relentryentity");
    }

    /**
     * <p>
     * <b>获取QueryEntityType信息</b><br>
     * <li>配置类型为"2"时，主实体按查询实体类型处理</li>
     * <p>
     *
     * @return QueryEntityType信息
     */
    public QueryEntityType getQueryEntityType() {
        // Without a main entity there is no entity number to resolve metadata from.
        if (this.mainEntity == null) {
            return null;
        }
        String entityType = this.queryApiConfig.getString("queryconfigtype");
        // Only configuration type "2" yields a query entity type. Any other value, including null,
        // returns null, and callers then pass null on to getQueryEntityModelList.
        if (StringUtils.equals("2", entityType)) {
            MainEntityType queryEntityType = MetadataUtils.getMainEntityType(this.mainEntity.getString("number"));
            // The metadata registered under the main entity's number must really be a
            // QueryEntityType here, otherwise the cast throws ClassCastException.
            return (QueryEntityType)queryEntityType;
        }
        return null;
    }

    /**
     * <p>
     * <b>构造 QueryEntity 单据基本信息</b><br>
     * <p>
     *
     * @param queryEntityType queryEntityType
     * @return QueryEntity集合
     */
    public List<QueryEntityModel> getQueryEntityModelList(QueryEntityType queryEntityType) {
        List<QueryEntityModel> queryEntityModelList = Lists.newArrayListWithCapacity(16);
        if (this.mainEntity == null) {
            return queryEntityModelList;
        }
        // The main entity is always added first, so index 0 is the main entity whenever one is
        // configured. If queryEntityType is non-null, its underlying main entity type supplies the
        // number and name instead of the configuration record.
        QueryEntityModel mainEntityModel = buildQueryEntityModel(this.mainEntity, true, queryEntityType);
        queryEntityModelList.add(mainEntityModel);
        // Related entities are deduplicated by number. For example, rows (a,b) and (b,c) with main
        // entity a add only b and c after a, in first-seen order, with the left side checked
        // before the right.
        final Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(this.relEntryEntity.size());
        entityNumberSet.add(mainEntityModel.getEntityNumber());
        if (CollectionUtils.isNotEmpty(relEntryEntity)) {
            for (DynamicObject dynObj : relEntryEntity) {
                final DynamicObject leftEntity = dynObj.getDynamicObject("leftentityobj");
                if (leftEntity != null && !entityNumberSet.contains(leftEntity.getString("number"))) {
                    queryEntityModelList.add(buildQueryEntityModel(leftEntity, false, null));
                    entityNumberSet.add(leftEntity.getString("number"));
                }
                final DynamicObject rightEntity = dynObj.getDynamicObject("rightentityobj");
                if (rightEntity != null && !entityNumberSet.contains(rightEntity.getString("number"))) {
                    queryEntityModelList.add(buildQueryEntityModel(rightEntity, false, null));
                    entityNumberSet.add(rightEntity.getString("number"));
                }
            }
        }
        // The field must be assigned before the next call, because getQueryFieldList iterates
        // this.queryEntityModelList rather than the local list.
        this.queryEntityModelList = queryEntityModelList;
        // Rebuilds the field list and tree map from scratch, replacing any results of an earlier
        // call.
        this.getQueryFieldList();
        return queryEntityModelList;
    }

    /**
     * <p>
     * <b>构造 QueryEntity 单据字段信息</b><br>
     * <p>
     */
    private void getQueryFieldList() {
        // A linked map keeps the tree lists in the same order as the entity list.
        Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap =
            Maps.newLinkedHashMapWithExpectedSize(queryEntityModelList.size());
        List<QueryFieldModel> queryFieldModelList = Lists.newArrayListWithExpectedSize(16);
        for (QueryEntityModel queryEntityModel : queryEntityModelList) {
            // Only fields in this list, meaning fields that have a table mapping, are emitted for
            // plain header and entry properties. Base data properties bypass this check.
            List<String> fieldNumberList = MetadataUtils.getFieldNumberList(queryEntityModel.getEntityNumber());
            MainEntityType mainEntityType = MetadataUtils.getMainEntityType(queryEntityModel.getEntityNumber());
            // Entities whose metadata is itself a query entity type are skipped entirely and get
            // no entry in the tree map.
            if (mainEntityType instanceof QueryEntityType) {
                continue;
            }
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            if (CollectionUtils.isEmpty(allEntities)) {
                continue;
            }
            List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(16);
            allEntities.forEach((entryKey, entityType) -> {
                // The prefixes are the same for every entity type of one model. For example,
                // related entity "x" named "X" gives full number "x.f", full name "X.<display
                // name>" and query number "x.f". For the main entity the query number is just "f".
                String fullFieldNumberPrefix = queryEntityModel.getEntityNumber() + ".";
                String fullFieldNamePrefix = queryEntityModel.getEntityName() + ".";
                String queryFieldNumberPrefix =
                    queryEntityModel.getMainEntity() ? "" : queryEntityModel.getEntityNumber() + ".";
                // 分录实体
                if (entityType instanceof EntryType) {
                    // Entry types become a single complex node whose children are the entry's own
                    // fields. The header type produces top-level id and field nodes instead.
                    TreeNode entryFieldTreeNode =
                        getEntryFieldTreeNode(queryFieldModelList, queryEntityModel, (EntryType)entityType, fieldNumberList);
                    fieldTreeNodeList.add(entryFieldTreeNode);
                } else {
                    // 主实体主键字段
                    QueryFieldModel idQueryFieldModel =
                        getIdQueryFieldModel(entityType, queryEntityModel, fullFieldNumberPrefix, queryFieldNumberPrefix,
                            fullFieldNamePrefix);
                    // The id model goes into the flat list before the header fields, so its
                    // position precedes them in queryFieldModelList.
                    queryFieldModelList.add(idQueryFieldModel);
                    // 树形节点构造
                    TreeNode idTreeNode = buildFieldTreeNode(queryEntityModel.getEntityNumber(), idQueryFieldModel);
                    fieldTreeNodeList.add(idTreeNode);
                    // 主实体字段
                    List<TreeNode> treeNodeList =
                        buildQueryFieldInfoList(queryEntityModel.getEntityNumber(), queryFieldModelList, queryEntityModel,
                            fieldNumberList, entityType, fullFieldNumberPrefix, queryFieldNumberPrefix, fullFieldNamePrefix);
                    fieldTreeNodeList.addAll(treeNodeList);
                }
            });
            // Stored even when the list is empty, as long as the entity had metadata entities.
            entityNumberAndFieldTreeNodeListMap.put(queryEntityModel.getEntityNumber(), fieldTreeNodeList);
        }
        // Both fields are replaced only after every entity is processed, so getters never see a
        // half-built result from this call.
        this.queryFieldModelList = queryFieldModelList;
        this.entityNumberAndFieldTreeNodeListMap = entityNumberAndFieldTreeNodeListMap;
    }

    /**
     * <p>
     * <b>获取主键字段信息</b><br>
     * <p>
     *
     * @param iDataEntityType iDataEntityType
     * @param queryEntityModel 实体信息
     * @param fullFieldNumberPrefix 全字段编码前缀
     * @param queryFieldNumberPrefix 查询字段编码前缀
     * @param fullFieldNamePrefix 全字段名称前缀
     * @return 主键字段信息
     */
    private QueryFieldModel getIdQueryFieldModel(IDataEntityType iDataEntityType, QueryEntityModel queryEntityModel,
        String fullFieldNumberPrefix, String queryFieldNumberPrefix, String fullFieldNamePrefix) {
        QueryFieldModel queryField = new QueryFieldModel();
        // Only a primitive long primary key ("long") maps to Long/LongProp. Any other key type,
        // including the boxed Long whose simple name is "Long", is described as String/TextProp.
        String simpleName = iDataEntityType.getPrimaryKey().getPropertyType().getSimpleName();
        String valueType = String.class.getSimpleName();
        String fieldType = TextProp.class.getSimpleName();
        if ("long".equals(simpleName)) {
            valueType = Long.class.getSimpleName();
            fieldType = LongProp.class.getSimpleName();
        }
        queryField.setFieldType(fieldType);
        queryField.setValueType(valueType);
        queryField.setFieldName("id");
        queryField.setFieldNumber("id");
        // The alias matches the query field number. For example, it is "id" on the main entity and
        // "x.id" on related entity "x".
        queryField.setFieldAlias(queryFieldNumberPrefix + "id");
        queryField.setComplexType(false);
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + "id");
        queryField.setFullFieldName(fullFieldNamePrefix + "id");
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + "id");
        return queryField;
    }

    /**
     * <p>
     * <b>获取分录字段信息</b><br>
     * <p>
     *
     * @param queryFieldModelList 查询字段信息集合
     * @param queryEntityModel 查询实体信息
     * @param entryType 分录
     * @param fieldNumberList 做了表结构映射存在的字段集合
     * @return 分录字段信息
     */
    private TreeNode getEntryFieldTreeNode(List<QueryFieldModel> queryFieldModelList, QueryEntityModel queryEntityModel,
        EntryType entryType, List<String> fieldNumberList) {
        String fullFieldNumberPrefix = queryEntityModel.getEntityNumber() + ".";
        String fullFieldNamePrefix = queryEntityModel.getEntityName() + ".";
        String queryFieldNumberPrefix = queryEntityModel.getMainEntity() ? "" : queryEntityModel.getEntityNumber() + ".";
        final QueryFieldModel queryField = new QueryFieldModel();
        // An entry row is addressed by a long id, so the entry node itself is typed Long with the
        // pseudo field type "EntryProp" and marked complex.
        queryField.setValueType("Long");
        queryField.setFieldType("EntryProp");
        queryField.setFieldName(entryType.getDisplayName().getLocaleValue());
        queryField.setFieldNumber(entryType.getName());
        queryField.setComplexType(true);
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + entryType.getName());
        queryField.setFullFieldName(fullFieldNamePrefix + entryType.getDisplayName().getLocaleValue());
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + entryType.getName());
        // The entry's own model is added before its child field models, so in the flat list a
        // parent always precedes its children.
        queryFieldModelList.add(queryField);
        // The node hangs under the entity number and uses the full entry path, for example "x.e",
        // as its id. That id becomes the parent id of the child nodes built below.
        TreeNode treeNode = new TreeNode(queryEntityModel.getEntityNumber(), fullFieldNumberPrefix + entryType.getName(),
            entryType.getDisplayName().getLocaleValue());
        treeNode.setIsOpened(true);
        // Child prefixes extend the entity prefixes with the entry name, so field "f" of entry "e"
        // in related entity "x" gets full and query number "x.e.f". On the main entity the query
        // number is "e.f".
        List<TreeNode> treeNodes = buildQueryFieldInfoList(treeNode.getId(), queryFieldModelList, queryEntityModel,
            fieldNumberList, entryType, fullFieldNumberPrefix + entryType.getName() + ".",
            queryFieldNumberPrefix + entryType.getName() + ".",
            fullFieldNamePrefix + entryType.getDisplayName().getLocaleValue() + ".");
        treeNode.setChildren(treeNodes);
        return treeNode;
    }

    /**
     * <p>
     * <b>构造查询类型属性字段信息</b><br>
     * <li>a) 具有别名的字段才需要</li>
     * <li>b) 基础资料字段单独处理</li>
     * <p>
     *
     * @param parentId 父节点id
     * @param queryEntityModel 查询实体信息
     * @param fieldNumberList 做了表结构映射存在的字段集合
     * @param entityType 实体类型
     * @param fullFieldNumberPrefix 全字段编码前缀
     * @param queryFieldNumberPrefix 查询字段编码前缀
     * @param fullFieldNamePrefix 全字段名称前缀
     * @param queryFieldModelList 查询字段信息集合
     * @return 字段树形节点集合
     */
    private List<TreeNode> buildQueryFieldInfoList(String parentId, List<QueryFieldModel> queryFieldModelList,
        QueryEntityModel queryEntityModel, List<String> fieldNumberList, EntityType entityType,
        String fullFieldNumberPrefix, String queryFieldNumberPrefix, String fullFieldNamePrefix) {
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(fields.size());
        for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            // Properties without an alias are skipped before any type check, so even base data
            // properties need one to appear.
            if (StringUtils.isEmpty(entry.getValue().getAlias())) {
                continue;
            }
            // Base data and multi base data fields are expanded with buildBasedata true. This
            // allows exactly one further level of nested base data under them.
            if (entry.getValue() instanceof BasedataProp || entry.getValue() instanceof MulBasedataProp) {
                TreeNode baseDataFieldTreeNode =
                    getBaseDataFieldTreeNode(queryFieldModelList, queryEntityModel, parentId, fullFieldNumberPrefix,
                        queryFieldNumberPrefix, fullFieldNamePrefix, entry.getValue(), true);
                fieldTreeNodeList.add(baseDataFieldTreeNode);
                continue;
            }
            // Plain properties must also appear in the mapped field list. The alias test repeats
            // the one above and is always true at this point.
            if (fieldNumberList.contains(entry.getKey()) && StringUtils.isNotEmpty(entry.getValue().getAlias())) {
                // Returns null for a missing display name or for a property type outside the
                // supported list. Such fields are logged and left out of both the tree and the
                // list.
                QueryFieldModel queryFieldModel = getQueryFieldModel(entry.getValue());
                if (queryFieldModel != null) {
                    queryFieldModel.setEntityNumber(queryEntityModel.getEntityNumber());
                    queryFieldModel.setEntityName(queryEntityModel.getEntityName());
                    queryFieldModel.setFullFieldNumber(fullFieldNumberPrefix + entry.getKey());
                    queryFieldModel.setFullFieldName(fullFieldNamePrefix + entry.getValue().getDisplayName().getLocaleValue());
                    queryFieldModel.setQueryFieldNumber(queryFieldNumberPrefix + entry.getKey());
                    TreeNode treeNode = buildFieldTreeNode(parentId, queryFieldModel);
                    fieldTreeNodeList.add(treeNode);
                    queryFieldModelList.add(queryFieldModel);
                } else {
                    // Logged at info level only; the loop continues with the next property.
                    LOG.info("entityNumber:{},fieldNumber:{} is not DisplayName", queryEntityModel.getEntityNumber(),
                        entry.getValue().getName());
                }
            }
        }
        return fieldTreeNodeList;
    }

    /**
     * <p>
     * <b>获取基础资料类型实体信息</b><br>
     * <p>
     *
     * @param queryFieldModelList 字段集合
     * @param queryEntityModel 查询实体
     * @param parentId 父节点id
     * @param fullFieldNumberPrefix 全字段编码前缀
     * @param queryFieldNumberPrefix 查询字段编码前缀
     * @param fullFieldNamePrefix 全字段名称前缀
     * @param baseDataProperty 基础资料属性
     * @param buildBasedata 是否构造基础资料字段
     * @return 基础资料字段信息
     */
    private TreeNode getBaseDataFieldTreeNode(List<QueryFieldModel> queryFieldModelList, QueryEntityModel queryEntityModel,
        String parentId, String fullFieldNumberPrefix, String queryFieldNumberPrefix, String fullFieldNamePrefix,
        IDataEntityProperty baseDataProperty, boolean buildBasedata) {
        // The node id is the property's full path, for example "a.dept". It is opened, unlike leaf
        // field nodes.
        final TreeNode treeNode = new TreeNode(parentId, fullFieldNumberPrefix + baseDataProperty.getName(),
            baseDataProperty.getDisplayName().getLocaleValue());
        treeNode.setIsOpened(true);
        QueryFieldModel queryField = buildBaseDataQueryFieldModel(queryEntityModel, fullFieldNumberPrefix,
            queryFieldNumberPrefix, fullFieldNamePrefix, baseDataProperty);
        queryFieldModelList.add(queryField);
        // The referenced base data type is cast to MainEntityType and its fields are iterated in
        // full. No mapped-field-list filter is applied here, only the alias check inside
        // getQueryFieldModel.
        Map<String, IDataEntityProperty> fields = ((MainEntityType)getBaseComplexType(baseDataProperty)).getFields();
        String currentFullFieldNumberPrefix = fullFieldNumberPrefix + baseDataProperty.getName() + ".";
        String currentQueryFieldNumberPrefix = queryFieldNumberPrefix + baseDataProperty.getName() + ".";
        String currentQueryFullFieldNamePrefix =
            fullFieldNamePrefix + baseDataProperty.getDisplayName().getLocaleValue() + ".";
        // 是否为多基础资料字段
        boolean mulBaseData = isMulBaseData(baseDataProperty);
        // Every base data node gets a synthetic id child first. For example, "a.dept" gets
        // "a.dept.id" with belongQueryField "id", and on the main entity its query number is
        // "dept.id".
        List<TreeNode> childNodes = Lists.newArrayListWithExpectedSize(fields.size());
        // 基础资料id字段
        QueryFieldModel idQueryFieldModel =
            getIdQueryFieldModel(getBaseComplexType(baseDataProperty), queryEntityModel, currentFullFieldNumberPrefix,
                currentQueryFieldNumberPrefix, currentQueryFullFieldNamePrefix);
        // Child models copy the base entity name and the parent's complex field type, so a
        // consumer can tell which reference they belong to.
        idQueryFieldModel.setBaseEntityName(queryField.getBaseEntityName());
        idQueryFieldModel.setBelongComplexFieldType(queryField.getFieldType());
        idQueryFieldModel.setBelongQueryField("id");
        // For multi base data the id child is retyped to TextProp/String, overriding the
        // LongProp/TextProp chosen from the key type.
        setQueryFieldModelType(mulBaseData, idQueryFieldModel);
        queryFieldModelList.add(idQueryFieldModel);
        // 树形构造
        TreeNode idTreeNode = buildFieldTreeNode(treeNode.getId(), idQueryFieldModel);
        childNodes.add(idTreeNode);
        fields.forEach((fieldNumber, propType) -> {
            // Nested BasedataProp fields recurse once with buildBasedata false. In that inner call
            // they fall through to getQueryFieldModel instead, which builds models only for the
            // listed simple types. Nested MulBasedataProp fields are never recursed.
            if (propType instanceof BasedataProp && buildBasedata) {
                TreeNode baseDataFieldTreeNode =
                    getBaseDataFieldTreeNode(queryFieldModelList, queryEntityModel, treeNode.getId(), currentFullFieldNumberPrefix,
                        currentQueryFieldNumberPrefix, currentQueryFullFieldNamePrefix, propType, false);
                childNodes.add(baseDataFieldTreeNode);
                return;
            }
            // Null here covers no alias, no display name, or an unsupported type. All three cases
            // end in the info log below.
            QueryFieldModel queryFieldModel = getQueryFieldModel(propType);
            if (queryFieldModel != null) {
                // Every sub-field of a multi base data reference becomes TextProp/String, whatever
                // its own type. The flag is that of the enclosing property, not of the sub-field.
                setQueryFieldModelType(mulBaseData, queryFieldModel);
                queryFieldModel.setEntityNumber(queryEntityModel.getEntityNumber());
                queryFieldModel.setEntityName(queryEntityModel.getEntityName());
                queryFieldModel.setFullFieldNumber(currentFullFieldNumberPrefix + propType.getName());
                queryFieldModel
                    .setFullFieldName(currentQueryFullFieldNamePrefix + propType.getDisplayName().getLocaleValue());
                queryFieldModel.setQueryFieldNumber(currentQueryFieldNumberPrefix + propType.getName());
                queryFieldModel.setBaseEntityName(queryField.getBaseEntityName());
                queryFieldModel.setBelongComplexFieldType(queryField.getFieldType());
                queryFieldModel.setBelongQueryField(propType.getName());
                TreeNode fieldTreeNode = buildFieldTreeNode(treeNode.getId(), queryFieldModel);
                childNodes.add(fieldTreeNode);
                queryFieldModelList.add(queryFieldModel);
            } else {
                LOG.info(
                    "entityNumber:{},baseDataFieldNumber:{},fieldNumber:{} is not DisplayName or not table field ",
                    queryEntityModel.getEntityNumber(), baseDataProperty.getName(), propType.getName());
            }
        });
        treeNode.setChildren(childNodes);
        return treeNode;
    }

    /**
     * <p>
     * <b>获取基础资料属性的复杂类型</b><br>
     * <p>
     *
     * @param baseDataProperty 基础资料属性
     * @return IDataEntityType
     */
    private IDataEntityType getBaseComplexType(IDataEntityProperty baseDataProperty) {
        // Callers pass only BasedataProp or MulBasedataProp. Any other property would fail the
        // cast in the fallback branch.
        if (baseDataProperty instanceof BasedataProp) {
            return ((BasedataProp)baseDataProperty).getComplexType();
        }
        return ((MulBasedataProp)baseDataProperty).getComplexType();
    }

    /**
     * <p>
     * <b>设置queryFieldModel字段类型</b><br>
     * <p>
     *
     * @param isMulBaseData 是否多基础资料
     * @param queryFieldModel QueryFieldModel
     */
    private void setQueryFieldModelType(boolean isMulBaseData, QueryFieldModel queryFieldModel) {
        // 如果是多基础资料替换类型
        if (isMulBaseData) {
            // Only multi base data values are retyped. For single references the model keeps its
            // original types.
            queryFieldModel.setFieldType(TextProp.class.getSimpleName());
            queryFieldModel.setValueType(String.class.getSimpleName());
        }
    }

    /**
     * <p>
     * <b>是否是多基础资料字段</b><br>
     * <p>
     *
     * @param baseDataProperty 基础资料字段
     * @return Boolean
     */
    private boolean isMulBaseData(IDataEntityProperty baseDataProperty) {
        return baseDataProperty instanceof MulBasedataProp;
    }

    /**
     * <p>
     * <b>获取基础资料字段信息</b><br>
     * <p>
     *
     * @param queryEntityModel queryEntityModel
     * @param fullFieldNumberPrefix 全字段编码前缀
     * @param queryFieldNumberPrefix 查询字段编码前缀
     * @param fullFieldNamePrefix 全字段名称前缀
     * @param baseDataProperty 基础资料属性
     * @return 基础资料字段
     */
    private QueryFieldModel buildBaseDataQueryFieldModel(QueryEntityModel queryEntityModel, String fullFieldNumberPrefix,
        String queryFieldNumberPrefix, String fullFieldNamePrefix, IDataEntityProperty baseDataProperty) {
        final QueryFieldModel queryField = new QueryFieldModel();
        // primary key
        String simpleName = getBaseComplexType(baseDataProperty).getPrimaryKey().getPropertyType().getSimpleName();
        String valueType = String.class.getSimpleName();
        // As with getIdQueryFieldModel, only a primitive long key gives value type Long. Unlike
        // the id field, the field type here comes from the property class, not the key.
        if ("long".equals(simpleName)) {
            valueType = Long.class.getSimpleName();
        }
        queryField.setValueType(valueType);
        queryField.setFieldName(baseDataProperty.getDisplayName().getLocaleValue());
        queryField.setFieldNumber(baseDataProperty.getName());
        queryField.setComplexType(true);
        // The base entity id of the referenced type is kept as baseEntityName, and the id child
        // and sub-fields copy it.
        if (baseDataProperty instanceof BasedataProp) {
            queryField.setFieldType(BasedataProp.class.getSimpleName());
            queryField.setBaseEntityName(((BasedataProp)baseDataProperty).getBaseEntityId());
        } else {
            queryField.setFieldType(MulBasedataProp.class.getSimpleName());
            queryField.setBaseEntityName(((MulBasedataProp)baseDataProperty).getBaseEntityId());
        }
        queryField.setEntityNumber(queryEntityModel.getEntityNumber());
        queryField.setEntityName(queryEntityModel.getEntityName());
        queryField.setFullFieldNumber(fullFieldNumberPrefix + baseDataProperty.getName());
        queryField
            .setFullFieldName(fullFieldNamePrefix + baseDataProperty.getDisplayName().getLocaleValue());
        queryField.setQueryFieldNumber(queryFieldNumberPrefix + baseDataProperty.getName());
        return queryField;
    }

    /**
     * <p>
     * <b>获取字段信息</b><br>
     * <p>
     *
     * @param property 实体类型属性
     * @return 字段信息
     */
    private QueryFieldModel getQueryFieldModel(IDataEntityProperty property) {
        // No alias means no mapped column, so no model is produced.
        if (StringUtils.isEmpty(property.getAlias())) {
            return null;
        }
        // Because of this early return, the "no_name" fallback further down is never chosen.
        if (property.getDisplayName() == null) {
            LOG.info("fieldNumber:{} is not DisplayName", property.getName());
            return null;
        }
        QueryFieldModel queryField = new QueryFieldModel();
        String valueType = "";
        String fieldType = "";
        // The Long check is a separate if. A later matching branch in the else-if chain would
        // overwrite its result.
        if (property instanceof LongProp) {
            valueType = Long.class.getSimpleName();
            fieldType = LongProp.class.getSimpleName();
        }
        // The first matching branch of the chain decides, so a property class extending one listed
        // earlier is typed by that earlier branch.
        if (property instanceof IntegerProp) {
            valueType = Integer.class.getSimpleName();
            fieldType = IntegerProp.class.getSimpleName();
        } else if (property instanceof DecimalProp) {
            valueType = "Decimal";
            fieldType = DecimalProp.class.getSimpleName();
        } else if (property instanceof DateProp) {
            valueType = Date.class.getSimpleName();
            fieldType = DateProp.class.getSimpleName();
        } else if (property instanceof BooleanProp) {
            valueType = Boolean.class.getSimpleName();
            fieldType = BooleanProp.class.getSimpleName();
        } else if (property instanceof ComboProp) {
            valueType = String.class.getSimpleName();
            fieldType = ComboProp.class.getSimpleName();
            // Combo options are copied as {"name","value"} JSON objects, in the order the property
            // returns its items.
            List<JSONObject> comboItemList =
                Lists.newArrayListWithExpectedSize(((ComboProp)property).getComboItems().size());
            ((ComboProp)property).getComboItems().forEach(item -> {
                JSONObject comboItem = new JSONObject();
                comboItem.put("name", item.getName());
                comboItem.put("value", item.getValue());
                comboItemList.add(comboItem);
            });
            queryField.setComboItemList(comboItemList);
        } else if (property instanceof TextProp) {
            valueType = String.class.getSimpleName();
            fieldType = TextProp.class.getSimpleName();
        } else if (property instanceof DateTimeProp) {
            valueType = "DateTime";
            fieldType = DateTimeProp.class.getSimpleName();
        }
        // An empty value type means none of the branches matched, so unsupported property types
        // yield null.
        if (StringUtils.isEmpty(valueType)) {
            return null;
        }
        queryField.setValueType(valueType);
        queryField.setFieldType(fieldType);
        if (property.getDisplayName() != null) {
            queryField.setFieldName(property.getDisplayName().getLocaleValue());
        } else {
            queryField.setFieldName("no_name");
        }
        queryField.setFieldNumber(property.getName());
        queryField.setComplexType(false);
        return queryField;
    }

    /**
     * <p>
     * <b>构造字段树形节点</b><br>
     * <p>
     *
     * @param parentId 父id
     * @param queryFieldModel QueryFieldModel
     * @return 字段树形节点
     */
    private TreeNode buildFieldTreeNode(String parentId, QueryFieldModel queryFieldModel) {
        // Leaf nodes use the full field number as id and the display name as text, and stay
        // closed.
        TreeNode treeNode = new TreeNode(parentId, queryFieldModel.getFullFieldNumber(), queryFieldModel.getFieldName());
        treeNode.setIsOpened(false);
        return treeNode;
    }

    /**
     * <p>
     * <b>构造QueryEntityModel</b><br>
     * <p>
     *
     * @param mainEntity mainEntity
     * @param isMainEntity 是否为主实体
     * @param queryEntityType 查询实体类型
     * @return QueryEntityModel
     */
    public static QueryEntityModel buildQueryEntityModel(DynamicObject mainEntity, boolean isMainEntity,
        QueryEntityType queryEntityType) {
        String entityNumber = mainEntity.getString("number");
        String entityName = mainEntity.getString("name");
        // With a query entity type, the number and display name come from its underlying main
        // entity type and override the configuration record's values. Callers pass a non-null type
        // only for the main entity.
        if (queryEntityType != null) {
            MainEntityType mainEntityType = queryEntityType.getMainEntityType();
            entityNumber = mainEntityType.getName();
            entityName = mainEntityType.getDisplayName().getLocaleValue();
        }
        QueryEntityModel queryEntityModel = new QueryEntityModel();
        queryEntityModel.setEntityNumber(entityNumber);
        queryEntityModel.setEntityName(entityName);
        queryEntityModel.setMainEntity(isMainEntity);
        return queryEntityModel;
    }

    public DynamicObject getQueryApiConfig() {
        return queryApiConfig;
    }

    public DynamicObject getMainEntity() {
        return mainEntity;
    }

    public DynamicObjectCollection getRelEntryEntity() {
        return relEntryEntity;
    }

    /**
     * Holds an empty list until getQueryEntityModelList has run.
     */
    public List<QueryEntityModel> getQueryEntityModelList() {
        return queryEntityModelList;
    }

    /**
     * Filled only as a side effect of getQueryEntityModelList. Entry and base data models precede
     * their child models in the list.
     */
    public List<QueryFieldModel> getQueryFieldModelList() {
        return queryFieldModelList;
    }

    /**
     * Keyed by entity number in entity-list order. Each value holds the top-level id, field, entry
     * and base data nodes, with children attached through setChildren.
     */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        return entityNumberAndFieldTreeNodeListMap;
    }
}
