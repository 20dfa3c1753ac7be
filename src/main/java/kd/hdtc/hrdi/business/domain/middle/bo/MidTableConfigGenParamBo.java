/*
 * Builds the MetadataGenParam that generates an integration middle-table form from a configuration
 * record and its tree of field rows. The constructor works out which root entity each tree row
 * belongs to. build() then fills the base parameters from the linked business object. It turns
 * every usable integration row into a FieldParam, matching each row to a property of that root's
 * entity type. Where start or end fields of a date or time range field were picked, they are
 * merged into one range field. build() must run after the constructor, because row resolution
 * depends on idEntityNumberMap.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.MetadataGenParamUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 集成中间表配置MetadataGenParam bo
 */
public class MidTableConfigGenParamBo {

    private final static Log LOG = LogFactory.getLog(MidTableConfigGenParamBo.class);
    /**
     * Localized suffix appended to the business object's name to form the generated metadata name.
     */
    private final String RES_MID_TABLE = ResManager.loadKDString("集成中间表", "MidTableConfigGenParamBo_0", "hdtc-hrdi-business", new Object[0]);
    /**
     * 集成中间表配置界面元数据
     */
    private DynamicObject configDy;

    /**
     * 树实体集合
     */
    private DynamicObjectCollection treeEntryCollection;

    /**
     * key 是本条数据的id，value 是本条数据所属根实体number
     */
    private Map<Long, String> idEntityNumberMap;

    /**
     * 生成的参数
     */
    private MetadataGenParam metadataGenParam;

    /**
     * 对应单据的实体类型列表
     */
    private List<MainEntityType> entityTypeList;

    /**
     * 配置关系的实体明细的bo
     */
    private MidTableConfigEntryBo midTableConfigEntryBo;

    /**
     * 对应单据的元数据编号
     */
    private String bizObjectNumber;
    /**
     * 日期范围类型字段
     */
    private List<EntityItem<?>> rangeFieldItemList;

    /**
     * The collection must be assigned before initEntityMap runs, since that method reads it to
     * build idEntityNumberMap.
     */
    public MidTableConfigGenParamBo(DynamicObject configDy) {
        this.configDy = configDy;
        this.treeEntryCollection = configDy.getDynamicObjectCollection("treeentryentity");
        this.metadataGenParam = MetadataGenParamUtils.getDefaultParam();
        initEntityMap();
    }

    /**
     * The order of steps matters: bizObjectNumber, the range items and the entity types are loaded
     * before fillBaseParam and buildFieldParamList read them. midTableConfigEntryBo is created
     * before buildFieldParam asks it for each row's owning line.
     */
    public MetadataGenParam build() {
        // 加载单据体、单据
        DynamicObject BizObjectDy = configDy.getDynamicObject("entityobj");
        this.bizObjectNumber = BizObjectDy.getString("number");
        this.rangeFieldItemList = MetadataUtils.getRangeFieldItems(bizObjectNumber);
        this.entityTypeList = kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils.getEntityTypeList(bizObjectNumber);

        // 填充元数据基础参数
        fillBaseParam();

        this.midTableConfigEntryBo = new MidTableConfigEntryBo(treeEntryCollection);
        // 填充字段参数
        List<FieldParam> fieldParamList = buildFieldParamList();
        metadataGenParam.setFieldParamList(fieldParamList);
        return metadataGenParam;
    }

    @Deprecated
    public void setRangeFieldItemList(List<EntityItem<?>> rangeFieldItemList) {
        this.rangeFieldItemList = rangeFieldItemList;
    }

    /**
     * 填充元数据基础参数
     */
    private void fillBaseParam() {
        BaseParam baseParam = metadataGenParam.getBaseParam();

        baseParam.setParentId("35A6C2WXTWNH");
        baseParam.setBizUnitId("39HSGPRISZ8N");
        // Marks the generated metadata as a middle table. The reference entity and form model come
        // next.
        baseParam.setType(MetadataGenTypeEnum.MID_TABLE);

        // 业务实体模型根据业务实体生成模型
        DynamicObject dy = configDy.getDynamicObject("entityobj");
        baseParam.setRefEntityNumber(bizObjectNumber);

        MetadataUtils.getFormMetadataByNumber(bizObjectNumber);
        baseParam.setModelType("BaseFormModel");

        baseParam.setMetadataName(dy.getString("name") + RES_MID_TABLE);

        // 填充本集成中间表元数据编号
        baseParam.setMetadataNumber(configDy.getString("midentitynumber"));


    }

    /**
     * 创建字段参数列表
     *
     * @return 字段参数
     */
    private List<FieldParam> buildFieldParamList() {
        // A row becomes a field only if all of these hold: it is flagged as an integration field,
        // its entity number is neither empty nor "id", and a matching property is found under its
        // root entity. That property must also not be an entry or join property.
        List<FieldParam> fieldParamList = Lists.newArrayListWithExpectedSize(treeEntryCollection.size());
        for (DynamicObject entry : treeEntryCollection) {
            if (!entry.getBoolean("isintegrationfield")) {
                continue;
            }
            String entityNumber = entry.getString("entitynumber");
            DynamicProperty property = getProperty(entityNumber, idEntityNumberMap.get(entry.getLong("id")));
            if (checkIgnoreEntityNumber(entityNumber)
                    || !accessProp(property)
            ) {
                continue;
            }
            fieldParamList.add(buildFieldParam(entry));
        }
        // Range merging is skipped when the business object has no date or time range fields.
        if (!CollectionUtils.isNotEmpty(rangeFieldItemList)) {
            return fieldParamList;
        }
        return dealRangeField(fieldParamList);
    }

    /**
     * 日期范围类型字段处理
     *
     * @param fieldParamList 字段列表
     * @return 替换后的字段列表
     */
    private List<FieldParam> dealRangeField(List<FieldParam> fieldParamList) {
        // Field numbers act as keys here, so two fields with the same number make Collectors.toMap
        // throw IllegalStateException.
        Map<String, FieldParam> numberFieldMap = fieldParamList.stream()
                .collect(Collectors.toMap(FieldParam::getNumber, fieldParam -> fieldParam));
        List<FieldParam> newFieldParamList = new ArrayList<>(fieldParamList.size());
        rangeFieldItemList.forEach(item -> {
            String startDateFieldKey = null;
            String endDateFieldKey = null;
            if (item instanceof DateRangeField) {
                DateRangeField dateRangeField = (DateRangeField) item;
                startDateFieldKey = dateRangeField.getStartDateFieldKey();
                endDateFieldKey = dateRangeField.getEndDateFieldKey();
            } else if (item instanceof TimeRangeField) {
                TimeRangeField timeRangeField = (TimeRangeField) item;
                startDateFieldKey = timeRangeField.getStartDateFieldKey();
                endDateFieldKey = timeRangeField.getEndDateFieldKey();
            }
            // 包含日期范围类型字段起止,替换字段为日期范围
            if (numberFieldMap.containsKey(startDateFieldKey) || numberFieldMap.containsKey(endDateFieldKey)) {
                FieldParam fieldParam = numberFieldMap.remove(startDateFieldKey);
                // 只选了结束字段时以结束字段为模板
                if (fieldParam == null) {
                    // For example, if only an end date was chosen, remove(start) returns null. The
                    // end field's FieldParam then supplies the basedata settings, and remove(end)
                    // below drops it.
                    fieldParam = numberFieldMap.get(endDateFieldKey);
                }
                FieldParam newFieldParam = buildNewFieldParam(fieldParam, item);
                // 在描述中存储key为fieldRuleMap的map，记录字段的组合关系
                newFieldParam.setFieldRuleMap(buildFieldRuleMap(item));
                numberFieldMap.remove(endDateFieldKey);
                newFieldParamList.add(newFieldParam);
            }
        });
        // Only the merged range fields are renumbered. Unmerged fields are appended afterwards in
        // HashMap iteration order, not in tree row order.
        resetNumberAlias(newFieldParamList);
        newFieldParamList.addAll(numberFieldMap.values());
        return newFieldParamList;
    }

    /**
     * 设置字段相关的map集合
     *
     * @param item
     */
    private Map<String, Object> buildFieldRuleMap(EntityItem<?> item) {
        String startDateFieldKey = null;
        String startDateFieldName = null;
        String endDateFieldKey = null;
        String endDateFieldName = null;
        if (item instanceof DateRangeField) {
            DateRangeField dateRangeField = (DateRangeField) item;
            startDateFieldKey = dateRangeField.getStartDateFieldKey();
            startDateFieldName = dateRangeField.getStartDateFieldName();
            endDateFieldKey = dateRangeField.getEndDateFieldKey();
            endDateFieldName = dateRangeField.getEndDateFieldName();
        } else if (item instanceof TimeRangeField) {
            TimeRangeField timeRangeField = (TimeRangeField) item;
            startDateFieldKey = timeRangeField.getStartDateFieldKey();
            startDateFieldName = timeRangeField.getStartDateFieldName();
            endDateFieldKey = timeRangeField.getEndDateFieldKey();
            endDateFieldName = timeRangeField.getEndDateFieldName();
        }
        Map<String, Object> fieldRuleMap = new HashMap<>(16);
        fieldRuleMap.put("StartDateFieldKey", startDateFieldKey);
        fieldRuleMap.put("StartDateFieldName", startDateFieldName);
        fieldRuleMap.put("EndDateFieldKey", endDateFieldKey);
        fieldRuleMap.put("EndDateFieldName", endDateFieldName);
        return fieldRuleMap;
    }

    /**
     * 转换为日期范围类型字段
     *
     * @param fieldParam
     * @param item
     * @return
     */
    private FieldParam buildNewFieldParam(FieldParam fieldParam, EntityItem<?> item) {
        // The template supplies only the basedata and container settings. Number, name and old
        // number all come from the range item, so the data column maps to the range field itself.
        FieldParam newFieldParam = new FieldParam();
        copyFieldParam(fieldParam, newFieldParam);
        newFieldParam.setNumber(item.getKey());
        newFieldParam.setName(item.getName().getLocaleValue());
        newFieldParam.setBasedataNumber(fieldParam.getBasedataNumber());
        // 中间表数据表记录在源表实体字段内
        newFieldParam.setOldNumber(item.getKey());
        return newFieldParam;
    }

    /**
     * 重置日期范围类字段number以适配中间表数据表
     *
     * @param newFieldParamList
     */
    private void resetNumberAlias(List<FieldParam> newFieldParamList) {
        Map<String, Integer> map = new HashMap<>(16);
        newFieldParamList.forEach(item -> {
            String number = item.getNumber();
            Integer index = map.get(number);
            if (index != null) {
                index = index + 1;
                map.put(number, index);
                item.setNumber(number + index);
            } else {
                map.put(number, 0);
            }
        });
    }

    private void copyFieldParam(FieldParam from, FieldParam to) {
        to.setBasedataNumber(from.getBasedataNumber());
        to.setContainerNumber(from.getContainerNumber());
        to.setBasedata(from.isBasedata());
        to.setBasedataPropNumber(from.getBasedataPropNumber());
    }

    /**
     * 创建字段参数
     *
     * @param entry 实体信息
     * @return 字段参数
     */
    private FieldParam buildFieldParam(DynamicObject entry) {
        FieldParam fieldParam = new FieldParam();
        // The new field's number is the row's alias. The source field key is kept as oldNumber.
        fieldParam.setNumber(entry.getString("numberalias"));
        fieldParam.setName(getNameString(entry));
        fieldParam.setOldNumber(entry.getString("entitynumber"));
        fieldParam.setBasedata(entry.getBoolean("isbasedata"));
        fieldParam.setBasedataPropNumber(entry.getString("referenceprop"));
        // Uses the entity number of the line that owns this row as the basedata number. It stays
        // null when the row has no owning line.
        String entityNumber = Optional.ofNullable(midTableConfigEntryBo.getBelongEntityLine(entry.getLong("id")))
                .map(MidTableConfigEntryLineBo::getEntityNumber)
                .orElse(null);
        fieldParam.setBasedataNumber(entityNumber);
        fieldParam.setContainerNumber("businessap");
        return fieldParam;
    }

    /**
     * Removes every asterisk from the display name, so "*Name*" becomes "Name". A null or empty
     * name yields "".
     */
    private String getNameString(DynamicObject entry) {
        String name = entry.getString("entityname");
        if (StringUtils.isNotEmpty(name)) {
            return name.replaceAll("\\*", "");
        }
        return "";
    }

    /**
     * 当前不支持生成的类型的属性
     *
     * @param prop
     * @return
     */
    private boolean accessProp(DynamicProperty prop) {
        // A missing property means the row could not be matched under its root entity, so the
        // field is dropped.
        if (prop == null) {
            return false;
        }
        return !checkNotAccessProp(prop);
    }

    /**
     * 当前不支持生成的类型的属性
     *
     * @param prop
     * @return
     */
    private boolean checkNotAccessProp(DynamicProperty prop) {
        // Uses isInstance, so subclasses of the listed property types are rejected as well.
        return getNotAccessProps().stream().anyMatch(it -> it.isInstance(prop));
    }

    /**
     * 当前不支持生成的类型的属性
     *
     * @return
     */
    private List<Class> getNotAccessProps() {
        return Arrays.asList(
                EntryProp.class,
                JoinProperty.class
        );
    }

    /**
     * 是否忽略实体number,忽略为true
     *
     * @param entityNumber 实体number
     */
    private boolean checkIgnoreEntityNumber(String entityNumber) {
        // Empty numbers and the primary key "id" are never generated as fields.
        if (HRStringUtils.isEmpty(entityNumber)) {
            return true;
        }
        return HRStringUtils.equals(entityNumber, "id");
    }

    private DynamicProperty getProperty(String entityNumber, String ownEntityNumber) {
        // Only entity types named after the row's root entity are searched. The first property
        // found wins, and null means no match.
        for (MainEntityType entityType : entityTypeList) {
            if (!HRStringUtils.equals(entityType.getName(), ownEntityNumber)) {
                continue;
            }
            DynamicProperty property = findProperty(entityNumber, entityType);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    private DynamicProperty findProperty(String entityNumber, MainEntityType entityType) {
        // Searches the header and every sub-entity of the type for a property with that key,
        // returning the first hit.
        Map<String, EntityType> allEntityTypes = entityType.getAllEntities();
        for (Map.Entry<String, EntityType> subEntityTypeEntry : allEntityTypes.entrySet()) {
            DynamicProperty property = subEntityTypeEntry.getValue().getProperty(entityNumber);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    private void initEntityMap() {
        idEntityNumberMap = Maps.newHashMapWithExpectedSize(treeEntryCollection.size());
        // Root rows are those with pid 0, mapped from their id to their entity number.
        Map<Long, String> pidMap = treeEntryCollection.stream()
                .filter(dy -> dy.getLong("pid") == 0)
                .collect(Collectors.toMap(
                        it -> it.getLong("id"),
                        it -> it.getString("entitynumber")));
        // Maps each row id to its parent id. If an id repeats, the first row's parent is kept.
        Map<Long, Long> idPidMap = treeEntryCollection.stream()
                .collect(Collectors.toMap(
                        dy -> dy.getLong("id"),
                        dy -> dy.getLong("pid")
                        , (o1, o2) -> o1
                ));

        // Each row is resolved through its parent chain to the number of its root. A root row
        // looks up pid 0, which yields null unless some root row has id 0.
        for (int row = 0; row < treeEntryCollection.size(); row++) {
            DynamicObject rowDy = treeEntryCollection.get(row);
            // id => 所属根实体number
            idEntityNumberMap.put(rowDy.getLong("id"), findEntityNumber(rowDy.getLong("pid"),
                    idPidMap, pidMap));
        }
    }


    private static String findEntityNumber(long pid, Map<Long, Long> entityMap, Map<Long, String> pidMap) {
        // Walks up until the parent of pid is unknown or 0, meaning pid is a root. For example,
        // with rows 1 (pid 0, number A), 2 (pid 1) and 3 (pid 2), row 3 starts at 2, moves to 1,
        // then stops and returns A.
        if (entityMap.get(pid) == null || entityMap.get(pid) == 0) {
            return pidMap.get(pid);
        }
        return findEntityNumber(entityMap.get(pid), entityMap, pidMap);
    }
}
