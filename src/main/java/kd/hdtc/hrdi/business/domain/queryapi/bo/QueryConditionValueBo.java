/*
 * Keeps a query API's filter conditions, read from the model object's JSON field, and turns them
 * into a platform QFilter. The constructor parses the stored JSON. When a field map or a constant
 * list is passed, it first drops conditions whose field is gone and clears constant values whose
 * constant is gone. Callers can then check completeness (conditionCompleteValidate), check the
 * filter (qFilterValidate), or build it for a real run (getQueryFilter). The expression list comes
 * from getExpress, FilterCondition rows come from buildFilterCondition, and PermCommonUtil
 * converts the result to a QFilter. Changes stay in the shared conditionValue until a caller
 * serializes it again with getValue or getConditionValueJsonData.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.ThrowableUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.common.queryapi.enums.QueryConditionExpressType;
import kd.hdtc.hrdi.common.queryapi.enums.QueryParamType;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryCondition;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryConditionExpress;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryConditionValue;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryParamCommon;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryValueParam;

/**
 * QueryConditionValueBo
 * 查询条件值对象
 *
 */
public class QueryConditionValueBo {
    /**
     * Format pattern with one %s for the condition name; conditionCompleteValidate appends one
     * formatted copy for each incomplete condition.
     */
    private final String conditionErrorMsg = ResManager.loadKDString("查询条件%s不完整，请维护完整。",
            "QueryConditionValueBo_0", "hdtc-hrdi-business", new Object[0]);
    /**
     * Prefix placed before the string arguments of a filter SQL build error in getErrorMsg.
     */
    private final String filterErrorMsg = ResManager.loadKDString("过滤条件中",
            "QueryConditionValueBo_1", "hdtc-hrdi-business", new Object[0]);
    private final Log logger = LogFactory.getLog(QueryConditionValueBo.class);
    /**
     * 查询条件值数据bo
     */
    private QueryConditionValue conditionValue;
    /**
     * 查询实体编码/视图实体编码
     */
    private String queryEntityNumber;
    /**
     * 模型dyn
     */
    private DynamicObject queryApiDyn;
    /**
     * 支持多值的操作
     */
    private final Set<String> mulValueOperateTypeSet = ImmutableSet
            .<String>builder()
            .add(CompareTypeEnum.IN.getId())
            .add(CompareTypeEnum.NOTIN.getId())
            .build();
    /**
     * 无需输入值的操作
     */
    private final Set<String> notNeedValueOperateTypeSet = ImmutableSet
            .<String>builder()
            .add(CompareTypeEnum.ISNULL.getId())
            .add(CompareTypeEnum.ISNOTNULL.getId())
            .add(CompareTypeEnum.TODAY.getId())
            .add(CompareTypeEnum.YESTERDAY.getId())
            .add(CompareTypeEnum.TOMORROW.getId())
            .add(CompareTypeEnum.THISWEEK.getId())
            .add(CompareTypeEnum.LASTWEEK.getId())
            .add(CompareTypeEnum.NEXTWEEK.getId())
            .add(CompareTypeEnum.THISMONTH.getId())
            .add(CompareTypeEnum.LASTMONTH.getId())
            .add(CompareTypeEnum.NEXTMONTH.getId())
            .add(CompareTypeEnum.LASTTHREEMONTH.getId())
            .add(CompareTypeEnum.FUTURETHREEMONTH.getId())
            .add(CompareTypeEnum.THISQUARTER.getId())
            .add(CompareTypeEnum.LASTQUARTER.getId())
            .add(CompareTypeEnum.NEXTQUARTER.getId())
            .add(CompareTypeEnum.THISYEAR.getId())
            .add(CompareTypeEnum.LASTYEAR.getId())
            .add(CompareTypeEnum.NEXTYEAR.getId())
            .add(CompareTypeEnum.LESSTHANOREQUALTODAY.getId())
            .add(CompareTypeEnum.MORETHANOREQUALTODAY.getId())
            .add(CompareTypeEnum.COMBOBOXISNULL.getId())
            .add(CompareTypeEnum.COMBOBOXISNOTNULL.getId())
            .build();

    /**
     * 构造器
     *
     * @param queryApiDyn 模型dyn
     */
    public QueryConditionValueBo(DynamicObject queryApiDyn) {
        // Builds with no field map and no constant list, so init only parses the stored conditions
        // and cleans nothing.
        init(queryApiDyn, null, null, null);
    }

    /**
     * 构造器
     *
     * @param queryApiDyn          模型dyn
     * @param queryFieldModelMap   查询字段集合
     * @param valueParamBo         查询参数集合
     * @param newOrModifyParamName 新增或者修改的参数名称
     */
    public QueryConditionValueBo(DynamicObject queryApiDyn, Map<String, QueryFieldModel> queryFieldModelMap,
                                 QueryValueParamBo valueParamBo, String newOrModifyParamName) {
        // Either map or list may be null or empty; init then skips the cleanup step that needs it.
        init(queryApiDyn, queryFieldModelMap, valueParamBo, newOrModifyParamName);
    }

    /**
     * 初始化
     */
    private void init(DynamicObject queryApiDyn, Map<String, QueryFieldModel> queryFieldModelMap,
                      QueryValueParamBo valueParamBo, String newOrModifyParamName) {
        this.queryApiDyn = queryApiDyn;
        // The whole condition set is stored as one JSON string on the model object.
        String jsonData = queryApiDyn.getString("conditionvalue_tag");
        if (StringUtils.isNotEmpty(jsonData)) {
            conditionValue = JSONObject.parseObject(jsonData, QueryConditionValue.class);
        } else {
            // With no stored JSON, an empty value is created with expression type "0", so later
            // getExpressType calls have a type code to resolve.
            conditionValue = new QueryConditionValue();
            conditionValue.setConditionExpressType("0");
        }
        // Entity whose metadata conditionToQFilter later loads to resolve field names.
        queryEntityNumber = queryApiDyn.getString("queryconfignumber");
        // Both cleanups run after parsing because they edit conditionValue in place; nothing is
        // saved until the caller serializes it again.
        if (CollectionUtils.isNotEmpty(queryFieldModelMap)) {
            deleteConditionByQueryFieldModel(queryFieldModelMap);
        }
        if (valueParamBo != null) {
            removeValueByValueParam(valueParamBo, newOrModifyParamName);
        }
    }

    /**
     * 获取条件值json数据
     *
     * @return 返回条件值json数据
     */
    public String getConditionValueJsonData() {
        return JSONObject.toJSONString(conditionValue);
    }

    /**
     * 条件数据完整性校验
     *
     * @return String 错误提示
     */
    public String conditionCompleteValidate() {
        // Returns an empty string when every condition is complete, so callers can treat a
        // non-empty result as failure.
        List<QueryCondition> conditionList = conditionValue.getConditionList();
        StringBuilder msgBuider = new StringBuilder();
        if (CollectionUtils.isEmpty(conditionList)) {
            return msgBuider.toString();
        }

        for (QueryCondition condition : conditionList) {
            // Messages are joined with no separator, e.g. two bad conditions A and B give the
            // pattern text for A followed at once by the text for B.
            String msg = String.format(Locale.ROOT, conditionErrorMsg, condition.getName());
            // Operators such as ISNULL or TODAY need only a field; a null operator is not in the
            // set and goes to the full check below.
            if (notNeedValueOperateTypeSet.contains(condition.getOperators())) {
                if (StringUtils.isEmpty(condition.getParam())) {
                    msgBuider.append(msg);
                }
            } else if (StringUtils.isEmpty(condition.getParam())
                    || StringUtils.isEmpty(condition.getValue())
                    || StringUtils.isEmpty(condition.getValueType())
                    || StringUtils.isEmpty(condition.getOperators())
            ) {
                msgBuider.append(msg);
            }
        }
        return msgBuider.toString();
    }

    /**
     * 移除无效的数据
     */
    private void deleteConditionByQueryFieldModel(Map<String, QueryFieldModel> queryFieldModelMap) {
        // Nothing to prune when there are no conditions.
        List<QueryCondition> conditionList = conditionValue.getConditionList();
        if (CollectionUtils.isEmpty(conditionList)) {
            return;
        }
        List<QueryCondition> needDeleteConditionList = new ArrayList<>(10);
        Set<String> conditionNameSet = new HashSet<>(16);
        conditionList.forEach(condition -> {
            // Here a condition's param is its field key; a field no longer in the query field map
            // makes the condition invalid.
            if (!queryFieldModelMap.containsKey(condition.getParam())) {
                needDeleteConditionList.add(condition);
                conditionNameSet.add(condition.getName());
            }
        });
        // Conditions are removed after the loop, not inside forEach, so the list is not changed
        // while it is being walked.
        conditionList.removeAll(needDeleteConditionList);
        List<QueryConditionExpress> conditionExpressList = conditionValue.getConditionExpressList();
        // Custom expression entries that name a removed condition are dropped as well, so the
        // expression refers only to conditions that still exist.
        conditionExpressList.removeIf(express -> conditionNameSet.contains(express.getName()));
        conditionValue.setConditionExpressList(conditionExpressList);
    }

    /**
     * 移除无效的常量
     */
    private void removeValueByValueParam(QueryValueParamBo valueParamBo, String newOrModifyParamName) {
        List<QueryCondition> conditionList = conditionValue.getConditionList();
        if (CollectionUtils.isEmpty(conditionList)) {
            return;
        }
        // Constants are keyed by id; if two share an id the first one is kept.
        Map<String, QueryValueParam> valueParamMap = valueParamBo.getValueParamList().stream().collect(
                Collectors.toMap(QueryParamCommon::getId, param -> param, (k1, k2) -> k1));
        for (QueryCondition condition : conditionList) {
            // Only constant-type conditions (value type "1") refer to a constant; literal values
            // are left as they are.
            if (!StringUtils.equals(condition.getValueType(), "1")) {
                continue;
            }
            if (condition.getValue() == null) {
                continue;
            }
            QueryValueParam queryValueParam = valueParamMap.get(condition.getValue());
            // The reference is cleared when the constant no longer exists, or when the condition's
            // value equals the name being added or changed. Value and display text are both set to
            // "" so conditionCompleteValidate reports the condition as incomplete.
            if (queryValueParam == null || StringUtils.equals(newOrModifyParamName, condition.getValue())) {
                condition.setValue("");
                condition.setDisplayValue("");
                continue;
            }
            // The display text follows the constant's current name, so a renamed constant shows
            // its new name.
            condition.setDisplayValue(queryValueParam.getName());
        }
    }

    /**
     * 获取条件值对应的json字符串
     *
     * @return 条件值对应的json字符串
     */
    public String getValue() {
        return JSONObject.toJSONString(conditionValue);
    }

    /**
     * 条件获取条件
     *
     * @param index 获取对应index的条件
     * @return 返回对应的条件值
     */
    public QueryCondition getCondition(int index) {
        // Same lookup as getConditionByIndex; an index outside the list throws
        // IndexOutOfBoundsException.
        return conditionValue.getConditionList().get(index);
    }

    /**
     * 获取表达式字符串
     *
     * @return 表达式json
     */
    public Map<String, String> getCondition() {
        Map<String, String> result = new HashMap<>();
        // The expression is returned under the single key "value".
        result.put("value", getConditionExpress());
        return result;
    }

    /**
     * 获取表达式字符串
     *
     * @return 返回表达式的字符串
     */
    private String getConditionExpress() {
        // The parts are joined with no spaces, e.g. entries ("(", c1, and, "") and ("", c2, "",
        // ")") give "(c1andc2)".
        StringBuilder express = new StringBuilder();
        if (conditionValue == null || CollectionUtils.isEmpty(conditionValue.getConditionExpressList())) {
            return express.toString();
        }
        List<QueryConditionExpress> conditionExpressList = conditionValue.getConditionExpressList();
        for (QueryConditionExpress conditionExpress : conditionExpressList) {
            appendCondition(express, conditionExpress.getLeftBracket());
            appendCondition(express, conditionExpress.getName());
            appendCondition(express, conditionExpress.getLogical());
            appendCondition(express, conditionExpress.getRightBracket());
        }
        return express.toString();
    }

    /**
     * 追加条件
     */
    private void appendCondition(StringBuilder express, String condition) {
        if (StringUtils.isNotEmpty(condition)) {
            express.append(condition);
        }
    }

    /**
     * 返回查询的QFilter
     *
     * @param paramValueMap 常量的Map
     * @return null 或者增加了过滤条件的QFilter
     */
    public QFilter getQueryFilter(Map<String, Object> paramValueMap) {
        // Null means the conditions add no filter at all, for example an AND/OR type with no
        // conditions.
        List<QueryConditionExpress> expressList = getExpress();
        if (CollectionUtils.isEmpty(expressList)) {
            return null;
        }
        // Condition names must be unique: toMap with no merge function throws
        // IllegalStateException on a duplicate name.
        Map<String, QueryCondition> conditionMap = conditionValue.getConditionList()
                .stream()
                .collect(Collectors.toMap(QueryCondition::getName, condition -> condition));
        // paramValueMap holds the runtime values of constants, keyed by the value stored on each
        // constant-type condition.
        FilterCondition filterCondition = buildFilterCondition(expressList, conditionMap, paramValueMap);
        QFilter filter = conditionToQFilter(filterCondition);
        logger.info("conditionValue={}, filter={}", getValue(), filter.toString());
        return filter;
    }

    /**
     * 过滤条件合规性校验
     *
     * @return 错误提示
     */
    public String qFilterValidate() {
        // Runs the same build as getQueryFilter, but with sample constant values, so a bad
        // expression is found before any real request.
        List<QueryConditionExpress> expressList = getExpress();
        if (CollectionUtils.isEmpty(expressList)) {
            return "";
        }
        Map<String, QueryCondition> conditionMap = conditionValue.getConditionList()
                .stream()
                .collect(Collectors.toMap(QueryCondition::getName, condition -> condition));
        // Sample values come from the request entries, so each declared constant has a value of
        // the right shape.
        FilterCondition filterCondition = buildFilterCondition(expressList, conditionMap, getValidateParamMap());
        try {
            conditionToQFilter(filterCondition);
        } catch (KDException exception) {
            // Only the filter SQL builder's error code becomes a user message; any other
            // KDException is caught and the method still returns "".
            if (StringUtils.equals("bos.filterSqlBuilder", exception.getErrorCode().getCode())) {
                return getErrorMsg(exception);
            }
        }
        return "";
    }

    /**
     * 获取校验使用的参数Map
     *
     * @return 返回参数Map
     */
    private Map<String, Object> getValidateParamMap() {
        // One sample value per request entry, keyed by its parameter number; a repeated number
        // keeps the last entry's value.
        Map<String, Object> paramMap = new HashMap<>(16);
        DynamicObjectCollection requestEntry = queryApiDyn.getDynamicObjectCollection("requestentryentity");
        requestEntry.forEach(dyn -> {
            String paramNumber = dyn.getString("paramnumber");
            String paramType = dyn.getString("paramtype");
            boolean mulValue = dyn.getBoolean("mulvalue");
            paramMap.put(paramNumber, getDefaultParamValue(paramType, mulValue));
        });
        return paramMap;
    }

    /**
     * 根据常量类型及单值/多值获取模拟的值
     *
     * @param paramType 常量类型
     * @param mulValue  单值/多值
     * @return 返回常量的值
     */
    private Object getDefaultParamValue(String paramType, Boolean mulValue) {
        // String, date and datetime constants all get the current time as "yyyy-MM-dd HH:mm:ss", a
        // value that parses as a date and also works as text.
        if (StringUtils.equalsIgnoreCase(QueryParamType.STRING.getCode(), paramType)
                || StringUtils.equalsIgnoreCase(QueryParamType.DATE.getCode(), paramType)
                || StringUtils.equalsIgnoreCase(QueryParamType.DATETIME.getCode(), paramType)
        ) {
            if (mulValue) {
                // A multi-value constant gets a one-element array, so IN and NOTIN conditions
                // still get a list of values.
                return new String[]{DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")};
            }
            return DateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        } else if (StringUtils.equalsIgnoreCase(QueryParamType.BOOLEAN.getCode(), paramType)) {
            if (mulValue) {
                return new Boolean[]{true};
            }
            return true;
        } else if (StringUtils.equalsIgnoreCase(QueryParamType.Number.getCode(), paramType)) {
            if (mulValue) {
                return new Integer[]{1};
            }
            return 1;
        } else if (StringUtils.equalsIgnoreCase(QueryParamType.DECIMAL.getCode(), paramType)) {
            if (mulValue) {
                return new Double[]{1.1};
            }
            return 1.1;
        } else if (StringUtils.equalsIgnoreCase(QueryParamType.INTEGER.getCode(), paramType)
                || StringUtils.equalsIgnoreCase(QueryParamType.LONG.getCode(), paramType)) {
            if (mulValue) {
                // Integer and long samples are given as the string "0", not as numbers.
                return new String[]{"0"};
            }
            return "0";
        }

        // An unknown type gives null, and buildFilterCondition then skips every constant condition
        // that uses it.
        return null;
    }

    /**
     * 获取错误提示
     *
     * @param exception 异常
     * @return 错误信息
     */
    private String getErrorMsg(KDException exception) {
        // Only String arguments are kept; other argument types are left out of the message.
        Object[] args = exception.getArgs();
        StringBuilder msgBuilder = new StringBuilder(filterErrorMsg);
        for (Object arg : args) {
            if (arg instanceof String) {
                msgBuilder.append(arg);
            }
        }
        return msgBuilder.toString();
    }

    /**
     * 构建过滤条件
     *
     * @param expressList   条件表达式
     * @param conditionMap  过滤条件Map
     * @param paramValueMap 参数值Map
     * @return 构建好的过滤条件
     */
    private FilterCondition buildFilterCondition(List<QueryConditionExpress> expressList,
                                                 Map<String, QueryCondition> conditionMap,
                                                 Map<String, Object> paramValueMap) {
        // Rows are added in expression order, so brackets and logical connectors apply in the
        // order the expression lists them.
        FilterCondition condition = new FilterCondition();
        condition.setForList(false);
        for (QueryConditionExpress express : expressList) {
            QueryCondition queryCondition = conditionMap.get(express.getName());
            Object paramValue = "";
            // Each expression name must match a condition in conditionMap. Operators that take no
            // value, and literal conditions, keep the placeholder "" or their stored value.
            if (!notNeedValueOperateTypeSet.contains(queryCondition.getOperators())
                    && queryCondition.getValueType().equals("1")) {
                paramValue = paramValueMap.get(queryCondition.getValue());
                if (paramValue == null) {
                    // A constant with no supplied value drops the whole row, including its
                    // brackets and logical connector.
                    continue;
                }
            }
            // For no-value operators the "" placeholder still goes through getFilterValue, which
            // builds from the condition's own value type.
            SimpleFilterRow filterRow = buildFilterRow(express, queryCondition, paramValue);
            condition.addFilterRow(filterRow);
        }
        return condition;
    }

    /**
     * 将FilterCondition转换为QFilter
     *
     * @param condition 过滤条件
     * @return 转换结果
     */
    private QFilter conditionToQFilter(FilterCondition condition) {
        // Field names in the rows are resolved against this entity's main metadata.
        MainEntityType entityType = MetadataUtils.getMainEntityType(queryEntityNumber);
        return PermCommonUtil.getQFilterFromFilterCondition(entityType, condition);
    }

    /**
     * 构建过滤条件行
     *
     * @param express        表达式
     * @param queryCondition 查询条件
     * @param paramValue     参数值
     * @return 返回构建好的SimpleFilterRow
     */
    private SimpleFilterRow buildFilterRow(QueryConditionExpress express,
                                           QueryCondition queryCondition,
                                           Object paramValue) {
        SimpleFilterRow filterRow = new SimpleFilterRow();
        // The operator is used both as the row id and as its compare type.
        filterRow.setId(queryCondition.getOperators());
        filterRow.setLeftBracket(express.getLeftBracket());
        String logical = express.getLogical();
        // The connector is trimmed and upper-cased, so the lower-case "and"/"or" from
        // getAndOrExpress becomes "AND"/"OR".
        if (StringUtils.isNotEmpty(logical)) {
            logical = logical.trim();
            logical = logical.toUpperCase(Locale.ROOT);
        }
        filterRow.setLogic(logical);
        filterRow.setRightBracket(express.getRightBracket());
        // The condition's param is the field the row compares.
        filterRow.setFieldName(queryCondition.getParam());
        filterRow.setCompareType(queryCondition.getOperators());
        // The row's value list holds one entry per compared value, several for IN and NOTIN.
        filterRow.setValue(getFilterValue(queryCondition, paramValue));
        return filterRow;
    }

    /**
     * 构建过滤条件值
     *
     * @param queryCondition 查询条件
     * @param paramValue     参数值
     * @return 构建好的过滤条件值
     */
    private List<FilterValue> getFilterValue(QueryCondition queryCondition, Object paramValue) {
        List<FilterValue> filterValueList = new ArrayList<>(10);
        // Value type "1" takes the runtime constant value. Anything else, or none, uses the literal
        // stored on the condition.
        if ("1".equals(queryCondition.getValueType())) {
            // 常量
            paramTypeHandle(filterValueList, queryCondition, paramValue);
        } else {
            // 固定值
            valueTypeHandle(filterValueList, queryCondition);
        }
        return filterValueList;
    }

    /**
     * 固定值数据类型处理
     *
     * @param filterValueList 过滤条件数据集合
     * @param queryCondition  查询条件
     */
    private void valueTypeHandle(List<FilterValue> filterValueList, QueryCondition queryCondition) {
        // Only IN and NOTIN split a literal into several values; every other operator takes the
        // stored text as one value.
        if (mulValueOperateTypeSet.contains(queryCondition.getOperators())) {
            String conditionValue = queryCondition.getValue();
            // The text is split on commas with no trimming, e.g. "a, b" gives "a" and " b". A null
            // value here throws NullPointerException.
            String[] values = conditionValue.split(",");
            for (String value : values) {
                filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), value));
            }
        } else {
            filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), queryCondition.getValue()));
        }
    }

    /**
     * 常量数据类型处理
     *
     * @param filterValueList 过滤条件数据集合
     * @param queryCondition  查询条件
     * @param paramValue      参数值
     */
    private void paramTypeHandle(List<FilterValue> filterValueList, QueryCondition queryCondition, Object paramValue) {
        // A JSONArray, String[] or Boolean[] becomes one FilterValue per element; any other
        // object, including null, becomes one value.
        if (paramValue instanceof JSONArray) {
            JSONArray paramValues = (JSONArray) paramValue;
            for (Object value : paramValues) {
                filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), value));
            }
        } else if (paramValue instanceof String[]) {
            String[] paramValues = (String[]) paramValue;
            for (String value : paramValues) {
                filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), value));
            }
        } else if (paramValue instanceof Boolean[]) {
            Boolean[] paramValues = (Boolean[]) paramValue;
            for (Boolean value : paramValues) {
                filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), value));
            }
        } else {
            filterValueList.add(buildFilterValue(queryCondition.getValueDataType(), paramValue));
        }
    }

    /**
     * 构建过滤条件值
     *
     * @param dataType 数据类型
     * @param value    值
     * @return 构建好的值
     */
    private FilterValue buildFilterValue(String dataType, Object value) {
        FilterValue filterValue = new FilterValue();
        // The value is converted according to the condition's data type, not the constant's type.
        if (QueryParamType.BOOLEAN.getCode().equals(dataType)) {
            // 布尔类型需要特殊处理一下
            String valueStr = "";
            if (value instanceof String) {
                // Only the exact lower-case "true" maps to "1", so "TRUE" or "yes" map to "0". A
                // value that is neither String nor Boolean gives "".
                valueStr = StringUtils.equals("true", (String) value) ? "1" : "0";
            } else if (value instanceof Boolean) {
                valueStr = (boolean) value ? "1" : "0";
            }
            filterValue.setValue(valueStr);
        } else if (QueryParamType.DATE.getCode().equals(dataType)) {
            // 日期类型需要特殊处理一下
            value = getDateVaule(value);
            filterValue.setValue(value == null ? "" : value);
        } else {
            // Null becomes "" so the row always carries a value object.
            filterValue.setValue(value == null ? "" : value);
        }
        return filterValue;
    }

    /**
     * 获取日期类型的值
     *
     * @param value 原始值
     * @return 处理后的值
     */
    private String getDateVaule(Object value) {
        // Null becomes "" before the cast below; a non-null value must be a String or the cast
        // throws ClassCastException.
        if (value == null) {
            return "";
        }

        try {
            return DateTimeUtils.format(DateTimeUtils.parseDate((String) value), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException exception) {
            // A parse failure is logged and the method falls through to return "" rather than
            // throwing.
            logger.error("getDateVaule error, errorMsg:{}", ThrowableUtils.toString(exception));
        }
        return "";
    }

    /**
     * 获取条件
     *
     * @return 条件
     */
    private List<QueryConditionExpress> getExpress() {
        List<QueryConditionExpress> conditionExpressList = new ArrayList<>();
        // AND and OR build one expression entry per condition from the condition list; CUSTOM uses
        // the stored expression list as is.
        switch (getExpressType()) {
            case AND:
                conditionExpressList = getAndOrExpress(QueryConditionExpressType.AND.name().toLowerCase());
                break;
            case OR:
                conditionExpressList = getAndOrExpress(QueryConditionExpressType.OR.name().toLowerCase());
                break;
            case CUSTOM:
                // The stored list itself is returned, not a copy.
                conditionExpressList = conditionValue.getConditionExpressList();
                break;
            default:
                // An unknown type leaves the empty list, and callers treat that as no filter.
                logger.error("can not find condition express. expressType={}", conditionValue.getConditionExpressType());
                break;
        }
        return conditionExpressList;
    }

    /**
     * 获取条件表达式
     *
     * @param logical and或者OR
     * @return 返回选中的条件
     */
    private List<QueryConditionExpress> getAndOrExpress(String logical) {
        // Entries get no brackets, and the connector is attached to every entry, including the
        // last.
        List<QueryCondition> conditionList = conditionValue.getConditionList();
        List<QueryConditionExpress> expressList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(conditionList)) {
            return expressList;
        }
        conditionList.forEach(condition -> {
            QueryConditionExpress express = new QueryConditionExpress();
            express.setName(condition.getName());
            express.setLogical(logical);
            expressList.add(express);
        });
        return expressList;
    }

    /**
     * 通过计算获取条件表达式
     *
     * @return 返回条件表达式的类型
     */
    private QueryConditionExpressType getExpressType() {
        // Maps the stored type code, e.g. "0" from init's default, to the enum through
        // QueryConditionExpressType.getExpressType.
        return QueryConditionExpressType.getExpressType(conditionValue.getConditionExpressType());
    }

    /**
     * 获得常量编码与条件的映射关系
     *
     * @return 返回Map
     */
    public Map<String, List<QueryCondition>> getConditionParamNumber() {
        // Groups constant-type conditions by the constant they refer to, so one constant can map
        // to several conditions.
        List<QueryCondition> conditionList = conditionValue.getConditionList();
        Map<String, List<QueryCondition>> paramNumberMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(conditionList)) {
            return paramNumberMap;
        }
        conditionList.forEach(condition -> {
            if (StringUtils.equals("1", condition.getValueType())) {
                // The list is fetched or created and then put back, so the first condition for a
                // constant creates its entry and later ones append to it.
                List<QueryCondition> queryConditionList = paramNumberMap.getOrDefault(condition.getValue(), new ArrayList<>());
                queryConditionList.add(condition);
                paramNumberMap.put(condition.getValue(), queryConditionList);
            }
        });
        return paramNumberMap;
    }

    /**
     * 根据index获取对应的过滤条件
     *
     * @param index 索引
     * @return 过滤条件
     */
    public QueryCondition getConditionByIndex(int index) {
        // An index outside the condition list throws IndexOutOfBoundsException.
        return conditionValue.getConditionList().get(index);
    }
}
