/*
 * Builds and reads the field-tree configuration that maps business entities to middle tables.
 * buildFieldsTreeByEntity walks each main entity's metadata and appends rows to the list held by
 * MidTableConfigBo. It adds a header row per entity, a header row per sub-entity (bill head or
 * entry), and a field row per kept property, linking rows through id and pid. The bo's index-range
 * map records row positions so nested entries can find their parent row. buildEntryByOldValue then
 * copies saved choices onto the rebuilt rows by numberalias, while the read methods load a saved
 * config and turn its tree rows into MidTableConfigField objects.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.blacklist.IBizFieldBlackListDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigGenParamBo;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;
import kd.hdtc.hrdi.common.middle.constants.MidTableConfigConstants;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 中间表配置服务接口实现
 *
 */
public class MidTableConfigDomainServiceImpl implements IMidTableConfigDomainService {

    /**
     * Resolved once through ServiceFactory when the instance is built; the config template service
     * is the source for preset copying, template queries and the must-input lookup.
     */
    private final IMidTableConfigTplEntityService midTableConfigTplEntityService = ServiceFactory.getService(IMidTableConfigTplEntityService.class);

    /**
     * Service for the saved config records, used for every query, save and delete on configs.
     */
    private final IMidTableConfigEntityService    midTableConfigEntityService    = ServiceFactory.getService(IMidTableConfigEntityService.class);

    /**
     * Supplies the per-entity set of field names that are kept out of the field tree.
     */
    private final IBizFieldBlackListDomainService blackListDomainService         = ServiceFactory.getService(IBizFieldBlackListDomainService.class);

    /**
     * Display name given to the sub-entity row that stands for the bill head. Because the field is
     * final and set at construction, the text is loaded in the language in effect when this
     * instance is created.
     */
    private final String                          RES_BILLHEAD_NAME              = ResManager.loadKDString("单据头", "MidTableConfigServiceImpl_0", "hdtc-hrdi-business", new Object[0]);

    /**
     * Replaces the display name of a primary-key property in its field row.
     */
    private final String                          RES_ID_NAME                    = ResManager.loadKDString("内码", "MidTableConfigServiceImpl_1", "hdtc-hrdi-business", new Object[0]);

    /**
     * 上级ID
     */
    private final String                          RES_PARENT_ID_NAME             = ResManager.loadKDString("上级内码", "MidTableConfigServiceImpl_2", "hdtc-hrdi-business", new Object[0]);

    /**
     * 获取中间表表名
     *
     * @param entityName 业务实体名称
     * @return 中间表名
     */
    @Override
    public String getMidTableName(String entityName) {
        // A null name becomes empty, so the code below never dereferences null and the result is
        // then just the prefix.
        entityName = Optional.ofNullable(entityName).orElse("");
        String midTableName = entityName;
        // 截取_之后的字符串，非金蝶ISV时截取两次
        if (StringUtils.isNotEmpty(entityName)) {
            // Outside the Kingdee ISV one more underscore-delimited segment is dropped. If there
            // is no underscore, indexOf gives -1 and substring(0) leaves the string unchanged.
            // Example: "abcd_hr_person" becomes "hr_person" here and "person" on the next line.
            if (!ISVServiceHelper.isKingdeeISV()) {
                midTableName = midTableName.substring(midTableName.indexOf('_') + 1);
            }
            midTableName = midTableName.substring(midTableName.indexOf('_') + 1);
        }
        // The prefix is added after the cut, so "person" becomes "hrdi_0person" before the length
        // cap is applied.
        final String MID_TABLE_ADD_PREFIX = "hrdi_0";
        midTableName = MID_TABLE_ADD_PREFIX + midTableName;

        // 截取字符串长度
        midTableName = midTableName.length() > MidTableConfigConstants.TABLE_NAME_MAX_LENGTH ? midTableName.substring(0, MidTableConfigConstants.TABLE_NAME_MAX_LENGTH) : midTableName;
        // The name is cut at TABLE_NAME_MAX_LENGTH characters, so two long entity names that share
        // a leading part can give the same table name.
        return midTableName;
    }

    /**
     * 获取中间表业务实体列表
     *
     * @param oldValues 中间表配置记录集合
     * @param bo        中间表配置业务对象
     * @return 中间表配置-字段列表
     */
    @Override
    public List<DynamicObject> buildEntryByOldValue(DynamicObjectCollection oldValues, MidTableConfigBo bo) {
        // 为业务实体列表数据赋原值
        setPropertyValueByOldValue(oldValues, bo.getDynamicObjectList());
        // The same list held by bo is returned, now with the old values applied in place.
        return bo.getDynamicObjectList();
    }

    /**
     * Creates config records for preset templates whose entity has no config yet, saves them, and
     * returns them, or null when none are missing. Templates are keyed by entityobj.id through
     * Collectors.toMap with no merge function, so two templates for one entity make it throw
     * IllegalStateException.
     */
    @Override
    public DynamicObject[] synPresetDataFromMidTableTpl() {
        // 获取中间表模板预置数据
        DynamicObject[] midTableTpls = midTableConfigTplEntityService.queryMidTableTplPresetData();
        // 实体编码-中间表模板实体类映射
        Map<String, DynamicObject> entityIdDynMap = Arrays.stream(midTableTpls)
                .collect(Collectors.toMap(midTableTpl -> midTableTpl.getString("entityobj.id"), midTableTpl -> midTableTpl));
        // 查询已存在的中间表
        List<DynamicObject> midTableDynList = midTableConfigEntityService.queryMidTableByEntityIds("entityobj", entityIdDynMap.keySet());
        // 剔除已存在的中间表
        midTableDynList.forEach(midTableDyn ->
                entityIdDynMap.remove(midTableDyn.getString("entityobj"))
        );
        // 无需新增预置中间表，则无需执行
        if (CollectionUtils.isEmpty(entityIdDynMap)) {
            // Null, not an empty array, signals that nothing was created, so callers must check
            // for it.
            return null;
        }
        // 赋值中间表实体
        final DynamicObject[] midTables = new DynamicObject[entityIdDynMap.size()];
        // A lambda cannot assign a local int, so an AtomicInteger carries the next free array
        // slot.
        AtomicInteger index = new AtomicInteger();
        entityIdDynMap.forEach((key, midTableTplDyn) -> {
            // Each config starts from a blank record, gets the template's values, and then takes
            // the template's own primary key, so a config and its template share the same id.
            DynamicObject midTableDyn = midTableConfigEntityService.generateEmptyDynamicObject();
            // 基本赋值
            DynamicObjectUtils.copy(midTableTplDyn, midTableDyn);
            // 列表实体特殊赋值
            dealEntryPid(midTableTplDyn, midTableDyn);
            // 主键ID特殊赋值
            midTableDyn.set("id", midTableTplDyn.get("id"));
            midTables[index.getAndIncrement()] = midTableDyn;
        });
        // All new configs are saved in one call after the loop, so either the whole batch is
        // handed to save or nothing is.
        midTableConfigEntityService.save(midTables);
        return midTables;
    }

    /**
     * Gives each copied tree row the id of the template row at the same position. This keeps row
     * ids, and pid values that refer to them, identical to the template. It requires the copy to
     * have no more rows than the template, in the same order, or get(index) goes out of range.
     */
    private void dealEntryPid(DynamicObject midTableTplDyn, DynamicObject midTableDyn) {
        DynamicObjectCollection treeEntryTplCollection = midTableTplDyn.getDynamicObjectCollection("treeentryentity");
        DynamicObjectCollection treeEntryCollection = midTableDyn.getDynamicObjectCollection("treeentryentity");
        int index = 0;
        for (DynamicObject treeEntry : treeEntryCollection) {
            treeEntry.set("id", treeEntryTplCollection.get(index++).get("id"));
        }
    }

    /**
     * 批量查询业务应用编码
     *
     * @return 业务应用编码集合
     */
    @Override
    public List<String> getBizAppIds() {
        // A null filter selects every config, and one entry is added per record. The result can
        // therefore repeat the same application and can contain null for a record with no bizapp.
        List<DynamicObject> midTableConfigList = midTableConfigEntityService.queryOriginalList("bizapp", null);
        List<String> appIdList = new ArrayList<>(midTableConfigList.size());
        midTableConfigList.forEach(midTable ->
                appIdList.add(midTable.getString("bizapp"))
        );
        return appIdList;
    }

    /**
     * Builds one generation parameter per config found for the given ids, keyed by the config id.
     * An id with no record is absent from the map, and an empty or null set returns an empty
     * mutable map without querying.
     */
    @Override
    public Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> pkSet) {
        if (CollectionUtils.isEmpty(pkSet)) {
            return Maps.newHashMapWithExpectedSize(16);
        }

        List<DynamicObject> configDyList = midTableConfigEntityService.queryMidTableGenConfig(pkSet);
        Map<Long, MetadataGenParam> configMap = Maps.newHashMapWithExpectedSize(pkSet.size());
        for (DynamicObject configDy : configDyList) {
            configMap.put(configDy.getLong("id"), new MidTableConfigGenParamBo(configDy).build());
        }
        return configMap;
    }

    /**
     * 为业务实体列表数据赋原值
     *
     * @param oldDynamicObjectCollection 原数据
     * @param newDynamicList             变化数据
     */
    private void setPropertyValueByOldValue(DynamicObjectCollection oldDynamicObjectCollection, List<DynamicObject> newDynamicList) {
        // Old rows are indexed by numberalias. Header rows are dropped because their flags are
        // recomputed, and when two old rows share an alias the first one wins.
        Map<String, DynamicObject> oldDynMap = oldDynamicObjectCollection.stream()
                // 剔除单据头
                .filter(dyc -> !dyc.getBoolean("istablehead"))
                .collect(Collectors.toMap(dyc -> dyc.getString("numberalias"), dyc -> dyc, (k1, k2) -> k1));
        // 遍历新数据，赋原值
        newDynamicList.forEach(dyn -> {
            // New rows with no match in the old data, such as newly added fields, keep the
            // defaults set while the tree was built.
            if (oldDynMap.containsKey(dyn.getString("numberalias"))) {
                DynamicObject oldEntryDyn = oldDynMap.get(dyn.getString("numberalias"));
                copy(oldEntryDyn, dyn);
                // The reference property and validate-exist choice are carried over only if the
                // field is base data in both versions, so a field whose type changed keeps the
                // fresh defaults.
                if (dyn.getBoolean("isbasedata") && oldEntryDyn.getBoolean("isbasedata")) {
                    dyn.set("referenceprop", oldEntryDyn.getString("referenceprop"));
                    dyn.set("isvalidateexist", oldEntryDyn.getString("isvalidateexist"));
                }
            }
        });
    }

    /**
     * Copies only the two user-editable flags, integration field and must input, and does nothing
     * if either object is null.
     */
    private void copy(DynamicObject fromObj, DynamicObject toObj) {
        if (fromObj != null && toObj != null) {
            toObj.set("isintegrationfield", fromObj.get("isintegrationfield"));
            toObj.set("ismustinput", fromObj.get("ismustinput"));
        }
    }

    /**
     * 根据业务实体构建字段树
     *
     * @param bo 中间表配置业务对象
     */
    @Override
    public void buildFieldsTreeByEntity(MidTableConfigBo bo) {

        // Returns without touching bo when the business entity resolves to no main entity types.
        List<MainEntityType> entityTypeList = MetadataUtils.getMainEntityTypes(bo.getBizEntity());
        if (CollectionUtils.isEmpty(entityTypeList)) {
            return;
        }
        // 获取业务实体黑名单字段
        bo.setBizFieldBlackListMap(getBizFieldBlackList(entityTypeList));
        // 构建业务实体在实体列表的索引
        bo.setEntityIndexMap(entityTypeList);
        // 构建业务实体的字段树
        entityTypeList.forEach(mainEntityType -> buildEntityFieldsTree(mainEntityType, bo));
    }

    /**
     * 获取业务实体黑名单字段
     *
     * @param entityTypes 业务实体列表
     * @return 业务实体黑名单字段列表
     */
    private Map<String, Set<String>> getBizFieldBlackList(List<MainEntityType> entityTypes) {
        // 获取业务实体列表
        List<String> entityList = entityTypes.stream().map(DynamicObjectType::getName).collect(Collectors.toList());
        // 获取业务实体黑名单字段
        return blackListDomainService.getBizFieldBlackLit(entityList);
    }

    /**
     * 构建业务实体字段树
     *
     * @param mainType 业务实体类型
     * @param bo       中间表配置业务对象
     */
    private void buildEntityFieldsTree(MainEntityType mainType, MidTableConfigBo bo) {
        // 初始化该实体在字段树中的起始行
        int size = bo.getDynamicObjectListSize();
        // Start row of this entity's block. For an empty list it is 0; for a list of 5 rows it is
        // 5, the index the entity row added next by buildEntityRow takes. The second slot stays
        // null here. The array is stored under the entity name so buildSubEntityRow can look up
        // the parent row of the bill head and of top-level entries.
        Integer[] pRow = new Integer[]{size - 1 <= 0 ? 0 : size, null};
        // 该实体在实体记录中占用的行数
        bo.setEntityIndexRange(mainType.getName(), pRow);
        // 构建实体的主实体行
        buildEntityRow(mainType, bo);
        // 构建实体的子实体行（包含主实体）
        buildSubEntityRow(mainType, bo, pRow);
    }

    /**
     * 构建实体的主实体行
     *
     * @param mainType 实体类型
     * @param bo       中间表配置业务对象
     */
    private void buildEntityRow(MainEntityType mainType, MidTableConfigBo bo) {
        // The entity's top row has no pid and is flagged as a header, so it is the root of this
        // entity's subtree.
        DynamicObject dyn = new DynamicObject(bo.getDynamicObjectType());
        // Ids are drawn from the database id generator for the page entry one at a time, so each
        // row has a distinct id before any pid link points at it.
        long entryId = DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0];
        String entityNumber = mainType.getName();
        dyn.set("id", entryId);
        fillPartialFieldsInfo(mainType.getDisplayName(), entityNumber, dyn);
        bo.addDynamicObject(dyn);
    }

    /**
     * 构建实体子实体列类型
     *
     * @param parentId     父节点ID
     * @param bo           中间表配置业务对象
     * @param entityName   实体类型实体名称
     * @param entityNumber 实体类型实体编码
     */
    private void buildSubEntityTypeRow(Long parentId, MidTableConfigBo bo, LocaleString entityName, String entityNumber) {
        // Header row for a bill head or entry, made a child of parentId. Its field rows later
        // point to it through their pid.
        DynamicObject subDyn = new DynamicObject(bo.getDynamicObjectType());
        subDyn.set("id", DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0]);
        subDyn.set("pid", parentId);
        fillPartialFieldsInfo(entityName, entityNumber, subDyn);
        bo.addDynamicObject(subDyn);
    }

    /**
     * Adds a header row and its field rows for every entity of the main type, skipping link
     * entries and entries whose fields are all blacklisted. It marks the parent row as must-input
     * and integration when every built group is fully must-input.
     */
    private void buildSubEntityRow(MainEntityType mainType, MidTableConfigBo bo, Integer[] pRow) {
        List<EntityItem<?>> newItemList = MetadataUtils.getEntityFieldItems(mainType.getName());
        if (CollectionUtils.isEmpty(newItemList)) {
            return;
        }
        // The item map is built once per main entity and reused by the isProperty filter for all
        // its entities.
        Map<String, EntityItem<?>> itemKeyItemMap = buildItemKeyItemMap(newItemList);
        // 获取单据界面元数据对象
        List<ControlAp<?>> apList = MetadataUtils.getFormMetadata(mainType.getName());
        // row is -1 while no header row is waiting for fields. It is reset to -1 after fields are
        // built under the current header.
        boolean isAllCheck = true;
        int row = -1;
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            EntityType entityType = entry.getValue();
            if (entityType instanceof LinkEntryType) {
                continue;
            }
            // Query entities keep all their non-join properties without the metadata check in
            // isProperty.
            boolean queryEntity = entityType instanceof QueryEntityType;
            IDataEntityType parentType = entityType.getParent();
            boolean hasField = true;
            // An entry whose fields are all in the blacklist (or that has none) gets no rows at
            // all.
            if (entityType instanceof EntryType) {
                Set<String> bizFieldBlackListSet = bo.getBizFieldBlackList(mainType.getName());
                Set<String> entryFieldSet = new HashSet<>(16);
                ((EntryType) entityType).getFields().forEach((field, prop) -> {
                    if (!bizFieldBlackListSet.contains(field)) {
                        entryFieldSet.add(field);
                    }
                });
                hasField = CollectionUtils.isNotEmpty(entryFieldSet);
            }
            if (!hasField) {
                continue;
            }
            // 获取实体在实体字段树的父节点的起始位置
            pRow = bo.getEntityIndexRangeMap().get(parentType != null ? parentType.getName() : entityType.getName());
            // A header row whose properties all filtered out is not removed at once. row keeps
            // pointing to it, and the next entity that has properties builds its fields under that
            // same header instead of adding a new one.
            if (row < 0) {
                DynamicObject parentDyn = bo.getDynamicObjectList().get(pRow[0]);
                Long parentId = parentDyn.getLong("id");
                //增加子实体为单据头的判断为了单独处理单据头
                if (entityType.getParent() == null) {
                    // 获取单据头显示名称
                    buildSubEntityTypeRow(parentId, bo, new LocaleString(RES_BILLHEAD_NAME), "billhead");
                } else {
                    // 构建子实体节点
                    buildSubEntityTypeRow(parentId, bo, entityType.getDisplayName(), entityType.getName());
                }
                // 子实体起始位置
                row = bo.getDynamicObjectListSize() - 1;
            }
            // 获取实体类型的所有字段
            List<IDataEntityProperty> properties = entityType.getFields().values().stream()
                    .filter(prop -> queryEntity && !(prop instanceof JoinProperty) || isProperty(itemKeyItemMap, prop, bo))
                    .collect(Collectors.toList());
            // 获取排序后的字段
            getSortProperties(properties, apList, entityType, bo);
            if (!properties.isEmpty()) {
                // 构建实体字段树的具体字段
                isAllCheck &= buildEntryFieldTreeRow(row, mainType.getName(), entry.getKey(), properties, bo);
                row = -1;
            }
        }
        // Removes a header that no later entity reused. Index 0 is never a header row, because the
        // entity row comes before any header.
        if (row > 0) {
            bo.getDynamicObjectList().remove(row);
        }
        // pRow here is the range looked up for the last entity that passed the field check, or the
        // incoming range if none did. Its first slot is the row that receives the two flags.
        if (isAllCheck) {
            bo.getDynamicObjectList().get(pRow[0]).set("ismustinput", true);
            bo.getDynamicObjectList().get(pRow[0]).set("isintegrationfield", true);
        }
    }

    /**
     * Date and time range controls own two properties (start and end), so both keys map to the
     * same item; any other item maps by its own key. A later item with the same key replaces an
     * earlier one.
     */
    private Map<String, EntityItem<?>> buildItemKeyItemMap(List<EntityItem<?>> newItems) {
        // 构建实体字段key和字段的映射
        Map<String, EntityItem<?>> itemKeyItemMap = new HashMap<>(newItems.size());
        for (EntityItem<?> item : newItems) {
            if (item instanceof DateRangeField) {
                DateRangeField field = (DateRangeField) item;
                itemKeyItemMap.put(field.getStartDateFieldKey(), item);
                itemKeyItemMap.put(field.getEndDateFieldKey(), item);
            } else if (item instanceof TimeRangeField) {
                TimeRangeField field = (TimeRangeField) item;
                itemKeyItemMap.put(field.getStartDateFieldKey(), item);
                itemKeyItemMap.put(field.getEndDateFieldKey(), item);
            } else {
                itemKeyItemMap.put(item.getKey(), item);
            }
        }
        return itemKeyItemMap;
    }

    /**
     * Appends the field rows under the header at index row and fills them. It records the [header
     * row, last field row] range under entryKey, sets the header's flags, and returns whether
     * every field row is must-input.
     */
    private boolean buildEntryFieldTreeRow(int row, String entity, String entryKey, List<IDataEntityProperty> properties, MidTableConfigBo bo) {

        boolean isAllChildrenCheck = true;
        // 获取实体黑名单字段
        Set<String> bizFieldBlackListSet = bo.getBizFieldBlackList(entity);
        // 处理黑名单字段属性
        List<IDataEntityProperty> propertyList = properties.stream()
                // 过滤空值
                .filter(Objects::nonNull)
                // 剔除黑名单字段
                .filter(property -> !bizFieldBlackListSet.contains(property.getName()))
                .collect(Collectors.toList());

        // The entity index becomes a suffix on each field's numberalias, so that the same field
        // name in different entities of one config stays distinct.
        Integer entityIndex = bo.getEntityIndex(entity);
        if (CollectionUtils.isEmpty(propertyList)) {
            // A header with no fields left after the blacklist is marked not must-input and not
            // integration.
            isAllChildrenCheck = false;
        } else {
            // 构建子字段
            int[] rows = new int[propertyList.size()];
            // All child rows are appended before any is filled, so they sit in one contiguous
            // block. Example: with header at 3 and a list of 4 rows, three properties get rows 4,
            // 5 and 6.
            for (int i = 0; i < propertyList.size(); i++) {
                // 构建实体字段树
                DynamicObject dyc = new DynamicObject(bo.getDynamicObjectType());
                dyc.set("id", DBServiceHelper.genLongIds(bo.getPageEntry(), 1)[0]);
                // Every child points at the header row's id, which is how the tree and
                // getEntityNumber find a field's entity.
                dyc.set("pid", bo.getDynamicObjectList().get(row).get("id"));
                bo.getDynamicObjectList().add(dyc);
                rows[i] = bo.getDynamicObjectList().size() - 1;
            }
            int index = 0;
            // 处理节点
            for (IDataEntityProperty property : propertyList) {
                // 构建节点
                if (!buildFldTreeNode(property, rows[index], bo, entityIndex)) {
                    isAllChildrenCheck = false;
                }
                index++;
            }
            // A singleton set always holds one element, so only the containsKey test decides. The
            // first range recorded for an entry key is the one kept.
            if (!bo.getEntityIndexRangeMap().containsKey(entryKey) && !CollectionUtils.isEmpty(Collections.singleton(rows))) {
                // entryKey -> [子实体行,末字段行]
                bo.getEntityIndexRangeMap().put(entryKey, new Integer[]{row, rows[rows.length - 1]});
            }
        }
        // The header's flags mirror its children: true only when every field row built under it is
        // must-input.
        bo.getDynamicObjectList().get(row).set("ismustinput", isAllChildrenCheck);
        bo.getDynamicObjectList().get(row).set("isintegrationfield", isAllChildrenCheck);
        return isAllChildrenCheck;
    }

    /**
     * 构建实体字段树的具体字段
     *
     * @param fldProperty 字段属性
     * @param row         字段所在行
     * @param bo          中间表配置业务对象
     * @param entityIndex 实体索引
     * @return 是否必录
     */
    private boolean buildFldTreeNode(IDataEntityProperty fldProperty, int row, MidTableConfigBo bo, Integer entityIndex) {
        // All writes go to the row at index row, which buildEntryFieldTreeRow has already appended
        // with id and pid set.
        List<DynamicObject> dynamicObjectList = bo.getDynamicObjectList();
        bo.getPage();

        // Every property reaching here must be a DynamicProperty, or the cast throws
        // ClassCastException.
        DynamicProperty prop = (DynamicProperty) fldProperty;
        if (ObjectUtils.isEmpty(prop)) {
            return false;
        }
        // The display name is used when present, otherwise the property name.
        String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
        String entityNumber = prop.getName();
        // A primary key is shown with the internal-id label. Inside an entry its number is
        // qualified as entry.id, so it differs from the bill head's plain id.
        if (prop == prop.getParent().getPrimaryKey()) {
            fldNodeName = this.RES_ID_NAME;
            if (prop.getParent() instanceof EntryType) {
                entityNumber = prop.getParent().getName() + "." + prop.getName();
            }
        } else if (prop.getName().equals("pid") && prop.getParent() instanceof TreeEntryType) {
            fldNodeName = this.RES_PARENT_ID_NAME;
            entityNumber = prop.getParent().getName() + "." + prop.getName();
        }
        // The asterisk is added only for properties of these three types that report must input.
        boolean flag = (fldProperty instanceof FieldProp && ((FieldProp) fldProperty).isMustInput()) ||
                (fldProperty instanceof BasedataProp && ((BasedataProp) fldProperty).isMustInput()) ||
                (fldProperty instanceof MulBasedataProp && ((MulBasedataProp) fldProperty).isMustInput());

        // 字段名称是否携带必录标识
        if (flag) {
            fldNodeName += "*";
        }
        // 基础资料字段参照属性
        boolean isBaseData = fldProperty instanceof IBasedataField;
        if (isBaseData) {
            // Base data fields default to matching by number, which the user can later change and
            // setPropertyValueByOldValue keeps.
            dynamicObjectList.get(row).set("referenceprop", "number");
            dynamicObjectList.get(row).set("isbasedata", Boolean.TRUE);
        } else {
            dynamicObjectList.get(row).set("referenceprop", null);
            dynamicObjectList.get(row).set("isbasedata", Boolean.FALSE);
        }
        dynamicObjectList.get(row).set("entityname", fldNodeName);
        // Must-input is read back from the trailing asterisk, so a display name that already ends
        // in "*" is also treated as must-input.
        boolean isMustInput = fldNodeName.endsWith("*");
        // Only must-input fields are set here; other rows keep the flag values the new row was
        // created with.
        if (isMustInput) {
            dynamicObjectList.get(row).set("ismustinput", Boolean.TRUE);
            dynamicObjectList.get(row).set("isintegrationfield", Boolean.TRUE);
        }
        dynamicObjectList.get(row).set("entitynumber", entityNumber);
        // Counts how many rows in this build use each entity number.
        bo.getNumberMap().merge(entityNumber, 1, Integer::sum);
        // 映射关系
        String numberAlias = entityNumber;
        // 根据规则生成 numberAlias
        // 如果索引不为null，则在entityNumber后附加索引值
        if (entityIndex != null) {
            // Example: entityNumber "name" with entity index 1 gives numberalias "name1"; a null
            // index leaves "name".
            numberAlias += entityIndex;
        }
        dynamicObjectList.get(row).set("numberalias", numberAlias);
        dynamicObjectList.get(row).set("isfield", Boolean.TRUE);
        return isMustInput;
    }

    /**
     * 判断是否为业务字段
     * <p>剔除实体元数据中不存在的字段</p>
     * <p>剔除附件、附件数量字段</p>
     * <p>剔除id、序号字段</p>
     *
     * @param itemKeyItemMap      领域模型实体字段
     * @param prop          单据模型实体属性
     * @param bo            中间表配置业务对象
     * @return true 业务字段
     */
    private boolean isProperty(Map<String, EntityItem<?>> itemKeyItemMap, IDataEntityProperty prop, MidTableConfigBo bo) {
        // 剔除附件字段
        if (prop instanceof AttachmentProp || prop instanceof AttachmentCountProp) {
            // Attachment and attachment-count properties never get a row.
            return false;
        }
        // Plain id and seq are dropped here; the primary key is put back by getSortProperties.
        if ("id".equalsIgnoreCase(prop.getName()) || "seq".equalsIgnoreCase(prop.getName())) {
            return false;
        }
        // Flex and item-class properties depend on a controlling property, and are kept only when
        // the item found under their own name has that controlling key.
        String controlKey = null;
        if (prop instanceof FlexProp) {
            controlKey = ((FlexProp) prop).getBasePropertyKey();
        } else if (prop instanceof ItemClassProp) {
            controlKey = ((ItemClassProp) prop).getTypePropName();
        }
        boolean existControlField = false;
        boolean existProp = false;
        EntityItem<?> entityItem = itemKeyItemMap.get(prop.getName());
        if (entityItem != null) {
            existProp = true;
            if (entityItem instanceof DateRangeField || entityItem instanceof TimeRangeField) {
                // Range start and end properties are recorded as "parent.name" pointing to the
                // range control's key, so getSortProperties can place them at that control's
                // position.
                bo.setDataRange(prop.getParent().getName() + "." + prop.getName(), entityItem.getKey());
            }
            if (controlKey != null && controlKey.equals(entityItem.getKey())) {
                existControlField = true;
            }
        }
        // A property is kept only if the form metadata has an item for it and, for a controlled
        // property, the item matches the control key.
        return existProp && (controlKey == null || existControlField);
    }

    /**
     * 获取按照前端显示顺序排列的字段
     * <p>先按界面元素顺序排列，再将必录字段前置，最后在首位补充主键（树形分录补充上级内码）</p>
     *
     * @param properties 字段集合
     * @param apList     界面元素
     * @param entityType 实体类型
     * @param bo         中间表配置业务对象
     */
    private void getSortProperties(List<IDataEntityProperty> properties, List<ControlAp<?>> apList, EntityType entityType, MidTableConfigBo bo) {
        // With no form controls the list is left exactly as given. Then there is no form ordering,
        // no must-input grouping, and no primary key or pid added in front.
        if (CollectionUtils.isEmpty(apList)) {
            return;
        }
        int index = 0;
        // For each control in form order, the matching property is swapped into the next front
        // slot. This moves properties into form order, and properties with no control stay behind
        // them.
        for (ControlAp<?> ap : apList) {
            for (int i = 0; i < properties.size(); i++) {
                IDataEntityProperty prop = properties.get(i);
                if (ap.getKey().equals(prop.getName())) {
                    Collections.swap(properties, i, index++);
                    break;
                } else {
                    IDataEntityType rootEntityType = prop.getParent();
                    while (rootEntityType.getParent() != null) {
                        rootEntityType = rootEntityType.getParent();
                    }
                    String propFullName = rootEntityType.getName() + "." + prop.getName();
                    // Range properties are matched by the key of their range control, and there is
                    // no break, so both the start and end of a range move to the front.
                    if (ap.getKey().equals(bo.getDataRangeMap().get(propFullName))) {
                        Collections.swap(properties, i, index++);
                    }
                }
            }
        }
        // Splits into must-input and other properties while keeping each group's order. Only
        // FieldProp is checked here, so base data properties always fall into the second group.
        List<IDataEntityProperty> mustInputProps = new ArrayList<>(), notMustInputProps = new ArrayList<>();
        for (IDataEntityProperty propertie : properties) {
            if (propertie instanceof FieldProp) {
                if (((FieldProp) propertie).isMustInput()) {
                    mustInputProps.add(propertie);
                } else {
                    notMustInputProps.add(propertie);
                }
            } else {
                notMustInputProps.add(propertie);
            }
        }
        mustInputProps.addAll(notMustInputProps);
        properties.clear();
        properties.addAll(mustInputProps);
        // Inserting at 0 twice leaves the primary key first and, for a tree entry, pid second,
        // ahead of the must-input fields. getPrimaryKey or getProperty can yield null, which
        // buildEntryFieldTreeRow filters out.
        if (entityType != null) {
            if (entityType instanceof TreeEntryType) {
                properties.add(0, entityType.getProperty("pid"));
            }
            properties.add(0, entityType.getPrimaryKey());
        }
    }

    /**
     * Marks a row as a header: not a field, and a table head. setPropertyValueByOldValue skips
     * such rows, and getEntityFieldByBizNumber treats them as path parts.
     */
    private void fillPartialFieldsInfo(LocaleString entityName, String entityNumber, DynamicObject dyn) {
        dyn.set("entityname", entityName);
        dyn.set("entitynumber", entityNumber);
        dyn.set("isfield", Boolean.FALSE);
        dyn.set("istablehead", Boolean.TRUE);
    }

    /**
     * 根据中间表模型编码获取中间表配置信息
     *
     * @param midTable 中间表模型编码
     * @return 中间表配置信息
     */
    @Override
    public MidTableConfig getMidTableConfigByMidTable(String midTable) {
        // Unlike the lookup by business number, this one adds no enable filter, so a disabled
        // config is also found.
        QFilter midTableFilter = new QFilter("midentitynumber", "=", midTable);
        return getMidTableConfig(new QFilter[]{midTableFilter});
    }

    /**
     * 根据业务应用编码获取中间表配置
     *
     * @param bizNumber 业务应用编码
     * @return 中间表配置信息
     */
    @Override
    public MidTableConfig getMidTableConfigByBizNumber(String bizNumber) {
        // Only an enabled config for the entity is returned, or null when there is none.
        QFilter bizNumberFilter = new QFilter("entityobj.id", "=", bizNumber);
        return getMidTableConfig(new QFilter[]{bizNumberFilter, QFilterConstants.Q_ENABLE});
    }

    /**
     * 根据业务应用编码获取中间表配置
     *
     * @param bizNumber 业务应用编码
     * @return key 实体编码
     *          value 中间表字段集合
     */
    @Override
    public Map<String, List<MidTableConfigField>> getEntityFieldByBizNumber(String bizNumber, boolean intField) {
        // Returns field rows grouped by dotted entity path. When intField is true, only rows
        // marked as integration fields are included. A missing config gives an empty map.
        QFilter bizNumberFilter = new QFilter("entityobj.id", "=", bizNumber);
        // 获取中间表配置实体
        DynamicObject midTableConfigDyn = getMidTableDyn(new QFilter[]{bizNumberFilter, QFilterConstants.Q_ENABLE});
        Map<String, List<MidTableConfigField>> resultMap = new HashMap<>(16);
        if (midTableConfigDyn != null) {
            // 构建中间表配置信息
            DynamicObjectCollection treeEntryCollection = midTableConfigDyn.getDynamicObjectCollection("treeentryentity");
            Map<Long,DynamicObject> entryMap = Maps.newHashMapWithExpectedSize(treeEntryCollection.size());
            treeEntryCollection.forEach(entryDyn->{
                entryMap.put(entryDyn.getLong("id"),entryDyn);
            });
            // 字段父id-实体名称映射
            Map<Long, String> pIdEntityNumberMap = new HashMap<>(16);
            for (DynamicObject entryDyn : treeEntryCollection) {
                boolean dbIntField = entryDyn.getBoolean("isintegrationfield");
                // Header rows are always skipped, and non-integration fields are skipped only when
                // intField is requested.
                if ((intField && !dbIntField) ||
                        !entryDyn.getBoolean("isfield")) {
                    continue;
                }
                long pEntryId = entryDyn.getLong("pid");
                // The path is cached per parent id, so fields under the same header resolve it
                // once. A null path is recomputed each time because isEmpty treats null as empty.
                String entityNumber = pIdEntityNumberMap.get(pEntryId);
                if (StringUtils.isEmpty(entityNumber)) {
                    entityNumber = getEntityNumber(entryMap,pEntryId);
                    pIdEntityNumberMap.put(pEntryId, entityNumber);
                }
                // Gets or starts this path's list and puts it back, so fields are added in
                // tree-row order.
                List<MidTableConfigField> midTableConfigFieldList = resultMap.get(entityNumber);
                if (CollectionUtils.isEmpty(midTableConfigFieldList)) {
                    midTableConfigFieldList = new ArrayList<>(16);
                }
                midTableConfigFieldList.add(buildMidTableConfigFieldInfo(entryDyn));
                resultMap.put(entityNumber, midTableConfigFieldList);
            }
            return resultMap;
        }
        return resultMap;
    }

    /**
     * 构建实体编码
     * @param entryMap 分录ID-分录映射
     * @param pEntryId 父分录ID
     * @return 以.连接的实体编码（不含单据头）
     */
    private String getEntityNumber(Map<Long,DynamicObject> entryMap,Long pEntryId){
        // Walks up the pid chain until a pid of zero or less, prefixing each ancestor's number and
        // skipping the bill-head header. Example: a field under entry "e2", inside "e1", inside
        // entity "ent" gives "ent.e1.e2", and a bill-head field gives "ent". Every pid on the way
        // must be in entryMap, or getLong is called on null.
        String entityNumber = null;
        while (pEntryId > 0) {
            DynamicObject pEntryDyn = entryMap.get(pEntryId);
            pEntryId = pEntryDyn.getLong("pid");
            String pEntryDynNumber = pEntryDyn.getString("entitynumber");
            if (!"billhead".equals(pEntryDynNumber)) {
                if (StringUtils.isEmpty(entityNumber)) {
                    entityNumber = pEntryDynNumber;
                } else {
                    entityNumber = pEntryDynNumber + "." + entityNumber;
                }
            }
        }
        return entityNumber;
    }
    /**
     * 根据条件获取中间表配置
     *
     * @param filters 查询条件
     * @return 中间表配置
     */
    private MidTableConfig getMidTableConfig(QFilter[] filters) {
        // 获取中间表配置实体
        DynamicObject midTableConfigDyn = getMidTableDyn(filters);
        if (midTableConfigDyn != null) {
            // 构建中间表配置信息
            MidTableConfig configInfo = new MidTableConfig();
            // entityobj.id becomes the config's entity number.
            configInfo.setMidEntityNumber(midTableConfigDyn.getString("midentitynumber"));
            configInfo.setEntityNumber(midTableConfigDyn.getString("entityobj.id"));
            DynamicObjectCollection treeEntryCollection = midTableConfigDyn.getDynamicObjectCollection("treeentryentity");
            // Every tree row, headers included, becomes a field config in row order.
            List<MidTableConfigField> fieldConfigList = new ArrayList<>(treeEntryCollection.size());
            for (DynamicObject treeEntry : treeEntryCollection) {
                fieldConfigList.add(buildMidTableConfigFieldInfo(treeEntry));
            }
            configInfo.setFieldConfigList(fieldConfigList);
            return configInfo;
        }
        return null;
    }

    private DynamicObject getMidTableDyn(QFilter[] filters) {
        // This property list must include every column that buildMidTableConfigFieldInfo reads, or
        // those values are not loaded.
        return midTableConfigEntityService.getSingleFromCache(
                "id,name,number,entityobj,midentitynumber,bizapp," +
                        "treeentryentity.entitynumber,treeentryentity.numberalias,treeentryentity.entityname," +
                        "treeentryentity.referenceprop,treeentryentity.isintegrationfield,treeentryentity.isfield," +
                        "treeentryentity.ismustinput,treeentryentity.isvalidateexist,treeentryentity.isbasedata," +
                        "treeentryentity.istablehead,treeentryentity.pid,treeentryentity.defaultvalue", filters);
    }

    /**
     * 根据中间表获取中间表集成字段
     *
     * @param midTable 中间表名称
     * @return 中间表集成字段
     */
    @Override
    public List<String> getMidTableIntFieldListByMidTable(String midTable) {
        // 获取中间表配置信息
        MidTableConfig tableConfig = getMidTableConfigByMidTable(midTable);
        // An unknown middle table gives an empty list, not null.
        List<String> fieldNameList = Lists.newArrayList();
        if (tableConfig != null) {
            List<MidTableConfigField> fieldConfigList = tableConfig.getFieldConfigList();
            if (CollectionUtils.isNotEmpty(fieldConfigList)) {
                fieldConfigList.forEach(dy -> {
                    // The integration flag is read per row, so a header flagged as integration
                    // also adds its entity number.
                    if (dy.isIntField()) {
                        fieldNameList.add(dy.getEntityNumber());
                    }
                });
            }
        }
        return fieldNameList;
    }

    /**
     * 查询中间表配置信息
     *
     * @param entityNumber     中间表实体编码
     * @param selectProperties 查询属性
     * @param ids              过滤id
     * @return 中间表配置信息
     */
    @Override
    public DynamicObject[] queryMidTableConfig(String entityNumber, String selectProperties, List<Long> ids) {
        // Picks the template or config entity service by number and returns records whose id is
        // not in ids. Any other entity number returns null.
        if ("hrdi_midtableconfigtpl".equals(entityNumber)) {
            return midTableConfigTplEntityService.query(selectProperties, new QFilter[]{new QFilter("id", "not in", ids)});
        } else if ("hrdi_midtableconfig".equals(entityNumber)) {
            return midTableConfigEntityService.query(selectProperties, new QFilter[]{new QFilter("id", "not in", ids)});

        }
        return null;
    }

    /**
     * 删除中间表配置信息
     *
     * @param midTableConfigId 中间表配置主键
     */
    @Override
    public void deleteMidTableConfigById(Long midTableConfigId) {
        // Deletes the single config with this primary key.
        midTableConfigEntityService.delete(midTableConfigId);
    }

    /**
     * 删除中间表配置信息
     *
     * @param midTableConfigNumber 中间表配置编码
     */
    @Override
    public void deleteMidTableConfigByNumber(String midTableConfigNumber) {
        QFilter numberFilter = new QFilter("number", "=", midTableConfigNumber);
        // Deletes every config whose number equals the given value.
        midTableConfigEntityService.deleteByFilter(new QFilter[]{numberFilter});
    }

    /**
     * 根据业务实体删除中间表配置
     *
     * @param entityList 业务实体编码集合
     */
    @Override
    public void deleteByEntity(List<String> entityList) {
        QFilter entityFilter = new QFilter("entityobj", "in", entityList);
        // Deletes all configs whose business entity is in the list.
        midTableConfigEntityService.deleteByFilter(new QFilter[]{entityFilter});
    }

    /**
     * 判断配置模板字段是否必填
     *
     * @param entityId   实体编码
     * @param fieldAlias 字段别名
     * @return 是否必填
     */
    @Override
    public boolean isConfigTplMustInput(String entityId, String fieldAlias) {
        // 实体编码过滤条件
        QFilter entityFilter = new QFilter("entityobj", "=", entityId);
        // 查询中间表配置模板实体
        DynamicObject configTplDyn = midTableConfigTplEntityService.queryOne("treeentryentity.numberalias,treeentryentity.ismustinput", new QFilter[]{entityFilter, QFilterConstants.Q_ENABLE, QFilterConstants.Q_PRESET});
        // Only an enabled, preset template is consulted; no template or no matching alias gives
        // false.
        if (configTplDyn != null) {
            DynamicObjectCollection entryEntityCollection = configTplDyn.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entryEntity : entryEntityCollection) {
                // The first row whose numberalias equals the alias decides the result.
                if (StringUtils.equals(fieldAlias, entryEntity.getString("numberalias"))) {
                    return entryEntity.getBoolean("ismustinput");
                }
            }
        }
        return false;
    }


    private MidTableConfigField buildMidTableConfigFieldInfo(DynamicObject treeEntry) {
        // Copies one tree row's columns into a MidTableConfigField, one setter per column.
        MidTableConfigField configFieldInfo = new MidTableConfigField();
        configFieldInfo.setBaseData(treeEntry.getBoolean("isbasedata"));
        configFieldInfo.setEntityName(treeEntry.getString("entityname"));
        configFieldInfo.setEntityNumber(treeEntry.getString("entitynumber"));
        configFieldInfo.setIntField(treeEntry.getBoolean("isintegrationfield"));
        configFieldInfo.setMustInput(treeEntry.getBoolean("ismustinput"));
        configFieldInfo.setNumberAlias(treeEntry.getString("numberalias"));
        configFieldInfo.setRefProp(treeEntry.getString("referenceprop"));
        configFieldInfo.setTableHead(treeEntry.getBoolean("istablehead"));
        configFieldInfo.setValidateExist(treeEntry.getBoolean("isvalidateexist"));
        configFieldInfo.setField(treeEntry.getBoolean("isfield"));
        configFieldInfo.setDefaultValue(treeEntry.getString("defaultvalue"));
        return configFieldInfo;
    }
}
