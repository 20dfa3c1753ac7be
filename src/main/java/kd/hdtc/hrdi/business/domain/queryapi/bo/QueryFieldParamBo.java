/*
 * Turns a map of query field models into a tree of condition parameters: one level-1 root per
 * entity, level-2 parents for basedata, entry and multi-basedata fields, and leaf parameters
 * beneath them. The constructor does all the building, and the two getters only read and regroup
 * the result. During the build, parentParamMap links each model to its parent by cutting its full
 * field number at the last dot, so a field is attached only if its parent was registered earlier
 * in the map's iteration order. Basedata-like parents are also collected in basedataParamList,
 * which getBasedataParam groups for separate output.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.common.queryapi.enums.QueryParamType;
import kd.hdtc.hrdi.business.domain.queryapi.enums.ParamTypeEnum;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryEnumField;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryFieldParam;

/**
 * @Description 主实体条件参数
 */
public class QueryFieldParamBo {
    /**
     * Lookup of parents that can receive children. Roots are keyed by entity number and nested
     * parents by full field number, which is the form getParentParam derives from a child's full
     * field number.
     */
    private Map<String, QueryFieldParam> parentParamMap;

    /**
     * Level-1 roots in first-seen order; getParam serialises this list, and the whole tree hangs
     * from it.
     */
    private List<QueryFieldParam> entityParamList;
    /**
     * Parents whose type detail is single or multi dynamic object, in creation order;
     * getBasedataParam reads this list.
     */
    private List<QueryFieldParam> basedataParamList;

    /**
     * Keyed by the model's own field type; any other type has no entry, so the child's date format
     * stays null.
     */
    private final Map<String, String> formatMappingMap = ImmutableMap.<String, String>builder()
            .put("DateProp", "yyyy-MM-dd")
            .put("DateTimeProp", "yyyy-MM-dd HH:mm:ss")
            .put("TimeProp", "HH:mm:ss")
            .build();

    private final Map<String, String> typeMappingMap = ImmutableMap.<String, String>builder()
            .put("String", QueryParamType.STRING.getCode())
            .put("Boolean", QueryParamType.BOOLEAN.getCode())
            .put("Date", QueryParamType.DATE.getCode())
            .put("DateTime", QueryParamType.DATETIME.getCode())
            .put("Long", QueryParamType.LONG.getCode())
            .put("Integer", QueryParamType.INTEGER.getCode())
            .put("Decimal", QueryParamType.DECIMAL.getCode())
            .build();

    /**
     * Field types that become parents rather than leaves; EntryProp has no entry in
     * detailTypeMappingMap and so gets the STRING type detail.
     */
    private final Set<String> parentParamTypeSet = ImmutableSet.of(
            "BasedataProp",
            "EntryProp",
            "MulBasedataProp"
    );

    /**
     * Maps a field type to a type detail; unknown types fall back to STRING in getTypeDetail.
     */
    private final Map<String, String> detailTypeMappingMap = ImmutableMap.<String, String>builder()
            .put("BooleanProp", ParamTypeEnum.BOOLEAN.getValue())

            .put("TextProp", ParamTypeEnum.STRING.getValue())
            .put("TextAreaProp", ParamTypeEnum.STRING.getValue())
            .put("LargeTextProp", ParamTypeEnum.STRING.getValue())
            .put("MuliLangTextProp", ParamTypeEnum.STRING.getValue())

            .put("ComboProp", ParamTypeEnum.ENUM.getValue())
            .put("MulComboProp", ParamTypeEnum.MUL_ENUM.getValue())

            .put("CreateDateProp",ParamTypeEnum.DATE.getValue())
            .put("ModifyDateProp",ParamTypeEnum.DATE.getValue())
            .put("DateProp",ParamTypeEnum.DATE.getValue())
            .put("TimeProp",ParamTypeEnum.DATE.getValue())
            .put("DateTimeProp",ParamTypeEnum.DATE.getValue())

            .put("DecimalProp",ParamTypeEnum.NUMBER.getValue())
            .put("BigIntProp",ParamTypeEnum.NUMBER.getValue())
            .put("IntegerProp",ParamTypeEnum.NUMBER.getValue())
            .put("LongProp",ParamTypeEnum.NUMBER.getValue())

            .put("CreatedByIdProp",ParamTypeEnum.DYNAMICOBJECT.getValue())
            .put("ModifierIdProp",ParamTypeEnum.DYNAMICOBJECT.getValue())
            .put("BasedataProp",ParamTypeEnum.DYNAMICOBJECT.getValue())
            .put("MulBasedataProp",ParamTypeEnum.MUL_DYNAMICOBJECT.getValue())
            .build();

    public QueryFieldParamBo(Map<String, QueryFieldModel> queryFieldModelMap) {

        init(queryFieldModelMap);
    }

    /**
     * For each model, the entity root is ensured first so that a top-level field's parent lookup
     * finds it; the empty-parent pass runs only once every model has been attached.
     */
    private void init(Map<String, QueryFieldModel> queryFieldModelMap) {
        parentParamMap = new HashMap<>(16);
        entityParamList = new ArrayList<>(10);
        basedataParamList = new ArrayList<>(10);
        queryFieldModelMap.forEach((fullNumber, model) -> {
            // 构建实体参数
            buildEntityParam(model);
            // A model whose parent key is not yet registered gets null here, and buildParam then
            // skips it.
            QueryFieldParam parentParam = getParentParam(model.getFullFieldNumber());
            // 构建参数
            buildParam(parentParam, model);
        });
        //移除没有子参数的父参数
        emptyParentFieldHandle();
    }

    /**
     * Parent params never get an id from buildParentParam, so in practice this drops any parent
     * left without children from its own parent's child list; roots stay in entityParamList either
     * way.
     */
    private void emptyParentFieldHandle() {
        parentParamMap.forEach((key, fieldModel) -> {
            if (StringUtils.isEmpty(fieldModel.getId()) && CollectionUtils.isEmpty(fieldModel.getChildren())) {
                QueryFieldParam parentParam = getParentParam(fieldModel.getFullFieldNumber());
                List<QueryFieldParam> children = parentParam.getChildren();
                if (CollectionUtils.isNotEmpty(children)) {
                    children.remove(fieldModel);
                }
            }
        });
    }

    /**
     * Appends the new param to the parent's children, creating the list on first use.
     */
    private void buildParam(QueryFieldParam parentParam, QueryFieldModel model) {
        if (parentParam == null) {
            return;
        }
        List<QueryFieldParam> children = parentParam.getChildren();
        if (children == null) {
            children = new ArrayList<>(10);
        }
        String fieldType = model.getFieldType();
        QueryFieldParam param;
        // Parent levels run from 1 (root) to 2 here, so a parent-type field under a level-2 parent
        // is dropped, and leaves reach at most level 3.
        if (parentParamTypeSet.contains(fieldType)) {
            // 最多三级参数
            if (Integer.parseInt(parentParam.getLevel()) >= 2) {
                return;
            }
            param = buildParentParam(model, parentParam, null);
            parentParamMap.put(model.getFullFieldNumber(), param);
        } else {
            param = buildChildParam(model, parentParam);
        }
        children.add(param);
        parentParam.setChildren(children);
    }

    /**
     * The key is everything before the last dot, e.g. "a.b.c" gives "a.b". A value with no dot
     * makes lastIndexOf return -1, and substring then throws.
     */
    private QueryFieldParam getParentParam(String fullFieldNumber) {
        String key = fullFieldNumber.substring(0, fullFieldNumber.lastIndexOf("."));
        return parentParamMap.get(key);
    }

    private void buildEntityParam(QueryFieldModel model) {
        // 实体参数
        String entityNumber = model.getEntityNumber();
        String entityName = model.getEntityName();
        // Only the first model of each entity creates the root, so its text is that model's entity
        // name and its full field number is that model's.
        QueryFieldParam fieldParam = parentParamMap.get(entityNumber);
        if (fieldParam == null) {
            fieldParam = buildParentParam(model, null, entityName);
            entityParamList.add(fieldParam);
            parentParamMap.put(entityNumber, fieldParam);
        }
    }

    /**
     * Roots pass a null parent, which gives them level 1 and a null type detail; nested parents
     * take their type detail from their own field type.
     */
    private QueryFieldParam buildParentParam(QueryFieldModel model, QueryFieldParam parentParam, String text) {
        //父参数
        if (StringUtils.isEmpty(text)) {
            text = model.getFieldName();
        }
        String type = null;
        String parentLevel = "0";
        if (parentParam != null) {
            parentLevel = parentParam.getLevel();
            type = getTypeDetail(model.getFieldType());
        }
        QueryFieldParam fieldParam = new QueryFieldParam();
        fieldParam.setLevel(Integer.parseInt(parentLevel)+1 + "");
        fieldParam.setText(text);
        fieldParam.setTypeDetail(type);
        fieldParam.setEntityNumber(model.getBaseEntityName());
        fieldParam.setFullFieldNumber(model.getFullFieldNumber());

        if(ParamTypeEnum.DYNAMICOBJECT.getValue().equals(type) || ParamTypeEnum.MUL_DYNAMICOBJECT.getValue().equals(type)){

            // The number points at the basedata's id column, e.g. query field "dept" gives
            // "dept.id".
            fieldParam.setNumber(model.getQueryFieldNumber() + "." + "id");

            basedataParamList.add(fieldParam);
        }
        return fieldParam;
    }

    private QueryFieldParam buildChildParam(QueryFieldModel model, QueryFieldParam parentParam) {
        //具体的参数
        String parentLevel = parentParam.getLevel();
        String parentName = parentParam.getText();
        String parentFieldType = parentParam.getTypeDetail();
        // Children inherit a non-empty parent type detail, so every leaf under a basedata parent
        // carries the dynamic-object detail; only leaves under a root use their own field type.
        String fieldType = parentFieldType;
        if (StringUtils.isEmpty(parentFieldType)) {
            fieldType = getTypeDetail(model.getFieldType());
        }

        String name = model.getFieldName();
        if (StringUtils.isNotEmpty(parentName)) {
            name = parentName + "." + name;
        }
        // Under a level-2 parent the entity name is prefixed as well, e.g. entity "Emp", parent
        // "Dept", field "Name" gives "Emp.Dept.Name"; under a root it is "RootText.Name".
        if (StringUtils.equals("2",parentLevel)) {
            name = model.getEntityName() + "." + name;
        }
        QueryFieldParam child = new QueryFieldParam();
        child.setLevel(Integer.parseInt(parentLevel) + 1 + "");
        child.setId(model.getQueryFieldNumber());
        child.setName(name);
        child.setNumber(model.getQueryFieldNumber());
        child.setText(model.getFieldName());
        // The value type picks the query type, except that a dynamic-object type detail forces
        // STRING.
        child.setType(getType(model.getValueType(),fieldType));
        child.setTypeDetail(fieldType);
        child.setFullFieldNumber(model.getFullFieldNumber());

        if (ParamTypeEnum.ENUM.getValue().equals(child.getTypeDetail())
                || ParamTypeEnum.MUL_ENUM.getValue().equals(child.getTypeDetail())) {
            child.setEnumList(getEnumList(model.getComboItemList()));
        }
        // The format follows the model's own field type even when the type detail was inherited.
        child.setDateFormat(getFormat(model.getFieldType()));
        child.setEntityNumber(parentParam.getEntityNumber());

        return child;
    }

    /**
     * Returns an empty list for null or empty input; each combo item's "value" is read as a string
     * and its "name" is copied as a raw object.
     */
    private List<QueryEnumField> getEnumList(List<JSONObject> comboItemList) {
        List<QueryEnumField> enumFieldList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(comboItemList)) {
            return enumFieldList;
        }
        comboItemList.forEach(jsonObject -> {
            QueryEnumField enumField = new QueryEnumField();
            enumField.setValue(jsonObject.getString("value"));
            enumField.setName(jsonObject.get("name"));
            enumFieldList.add(enumField);
        });
        return enumFieldList;
    }

    private String getFormat(String fieldType) {
        return formatMappingMap.get(fieldType);
    }

    /**
     * Unmapped or empty value types default to the STRING code.
     */
    private String getType(String valueType, String typeDetail) {
        if (StringUtils.equalsIgnoreCase(QueryParamType.DYNAMICOBJECT.getCode(),typeDetail)) {
            return QueryParamType.STRING.getCode();
        }
        String type = typeMappingMap.get(valueType);
        //默认String
        return StringUtils.isEmpty(type) ? QueryParamType.STRING.getCode() : type;
    }

    private String getTypeDetail(String fieldType) {
        String typeDetail = detailTypeMappingMap.get(fieldType);

        return StringUtils.isEmpty(typeDetail) ? ParamTypeEnum.STRING.getValue() : typeDetail;
    }

    /**
     * fastjson turns the root list and its nested children into a JSON array of maps, which is
     * then cast unchecked.
     */
    public List<Map<String, String>> getParam() {
        return (List<Map<String, String>>) JSONObject.toJSON(entityParamList);
    }
    /**
     * Groups basedata params by type detail plus entity number and keeps only the first param of
     * each group. The children of later params in that group are appended to the first param's
     * list, e.g. A then B with the same key yields [A] holding both sets of children. This changes
     * A inside the tree that getParam serialises.
     */
    public Map<String,List<Map<String, String>>> getBasedataParam() {
        if (CollectionUtils.isEmpty(basedataParamList)) {
            return new HashMap<>(0);
        }
        Map<String, List<QueryFieldParam>> fieldParamMap = new HashMap<>(16);
        for (QueryFieldParam basedataParam : basedataParamList) {
            //要做分组处理，根据typeDetail + entityNumber 组合而成
            String key = basedataParam.getTypeDetail() + "_" + basedataParam.getEntityNumber();
            // The group's list is null on first sight of a key, so a new list is made and stored
            // by the put below.
            List<QueryFieldParam> queryFieldParamList = fieldParamMap.get(key);
            if (queryFieldParamList == null) {
                queryFieldParamList = new ArrayList<>(10);
            }
            if (queryFieldParamList.size() >= 1) {
                // 直接把子级加入到第一个元素，过滤掉后续的元素
                // A param with no selected sub-fields has no children list.
                QueryFieldParam queryFieldParam = queryFieldParamList.get(0);
                if (queryFieldParam.getChildren() == null) {
                    queryFieldParam.setChildren(new ArrayList<>(10));
                }
                if (basedataParam.getChildren() != null) {
                    queryFieldParam.getChildren().addAll(basedataParam.getChildren());
                }
            } else {
                queryFieldParamList.add(basedataParam);
            }
            fieldParamMap.put(key, queryFieldParamList);
        }

        // An empty source list returns an empty HashMap early; otherwise the grouped map is
        // converted through fastjson and cast unchecked.
        return (Map<String, List<Map<String, String>>>) JSONObject.toJSON(fieldParamMap);
    }

}
