/*
 * Maps each query API condition operator to a localized label and to the string id of the matching
 * platform CompareTypeEnum. It converts between these forms: id to label, id to constant, and
 * label to a name/value map. Labels and ids are not unique: CHECKBOXEQUAL and DEFAULT reuse
 * EQUAL's label, and DEFAULT also reuses EQUAL's id. The checkbox and combobox operators reuse the
 * labels of their plain counterparts. Lookups therefore depend on declaration order, and the label
 * lookup also depends on the current language, because labels are loaded at call time.
 */
package kd.hdtc.hrdi.business.domain.queryapi.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.MultiLangEnumBridge;
import kd.bos.entity.filter.CompareTypeEnum;

/**
 * @desc 查询API条件操作符枚举
 */
public enum ConditionOperatorEnum {

    /** 小于 */
    LESS_THAN(new MultiLangEnumBridge("小于", "ConditionOperatorEnum_01", "hdtc-hrdi-business"), CompareTypeEnum.LESS.getId()),
    /** 大于 */
    GREATER_THAN(new MultiLangEnumBridge("大于", "ConditionOperatorEnum_02", "hdtc-hrdi-business"), CompareTypeEnum.GREATER.getId()),
    /** 小于等于 */
    LESS_OR_EQUAL(new MultiLangEnumBridge("小于等于", "ConditionOperatorEnum_03", "hdtc-hrdi-business"), CompareTypeEnum.LESSOREQUAL.getId()),
    /** 大于等于 */
    GREATER_OR_EQUAL(new MultiLangEnumBridge("大于等于", "ConditionOperatorEnum_04", "hdtc-hrdi-business"), CompareTypeEnum.GREATEROREQUAL.getId()),
    /** 等于 */
    EQUAL(new MultiLangEnumBridge("等于", "ConditionOperatorEnum_05", "hdtc-hrdi-business"), CompareTypeEnum.EQUAL.getId()),
    /** 不等于 */
    NOT_EQUAL(new MultiLangEnumBridge("不等于", "ConditionOperatorEnum_06", "hdtc-hrdi-business"), CompareTypeEnum.NOTEQUAL.getId()),
    /** 复选框等于 */
    CHECKBOXEQUAL(new MultiLangEnumBridge("等于", "ConditionOperatorEnum_05", "hdtc-hrdi-business"), CompareTypeEnum.CHECKBOXEQUAL.getId()),
    /** 复选框不等于 */
    CHECKBOXNOTEQUAL(new MultiLangEnumBridge("不等于", "ConditionOperatorEnum_06", "hdtc-hrdi-business"), CompareTypeEnum.CHECKBOXNOTEQUAL.getId()),
    /** 为空 */
    IS_NULL(new MultiLangEnumBridge("为空", "ConditionOperatorEnum_07", "hdtc-hrdi-business"), CompareTypeEnum.ISNULL.getId()),
    /** 不为空 */
    IS_NOT_NULL(new MultiLangEnumBridge("不为空", "ConditionOperatorEnum_08", "hdtc-hrdi-business"), CompareTypeEnum.ISNOTNULL.getId()),
    /** 为空 */
    COMBOBOX_IS_NULL(new MultiLangEnumBridge("为空", "ConditionOperatorEnum_07", "hdtc-hrdi-business"), CompareTypeEnum.COMBOBOXISNULL.getId()),
    /** 不为空 */
    COMBOBOX_IS_NOT_NULL(new MultiLangEnumBridge("不为空", "ConditionOperatorEnum_08", "hdtc-hrdi-business"), CompareTypeEnum.COMBOBOXISNOTNULL.getId()),
    /** 在...中 */
    IN(new MultiLangEnumBridge("在...中", "ConditionOperatorEnum_09", "hdtc-hrdi-business"), CompareTypeEnum.IN.getId()),
    /** 不在...中 */
    NOT_IN(new MultiLangEnumBridge("不在...中", "ConditionOperatorEnum_10", "hdtc-hrdi-business"), CompareTypeEnum.NOTIN.getId()),
    /** 包含 */
    CONTAINS(new MultiLangEnumBridge("包含", "ConditionOperatorEnum_11", "hdtc-hrdi-business"), CompareTypeEnum.LIKE.getId()),
    /** 不包含 */
    NOT_CONTAINS(new MultiLangEnumBridge("不包含", "ConditionOperatorEnum_12", "hdtc-hrdi-business"), CompareTypeEnum.NOTLIKE.getId()),
    /** 以...开始 */
    STARTS_WITH(new MultiLangEnumBridge("以...开始", "ConditionOperatorEnum_13", "hdtc-hrdi-business"), CompareTypeEnum.LEFTLIKE.getId()),
    /** 以...结束 */
    ENDS_WITH(new MultiLangEnumBridge("以...结束", "ConditionOperatorEnum_14", "hdtc-hrdi-business"), CompareTypeEnum.RIGHTLIKE.getId()),
    /** 今天 */
    TODAY(new MultiLangEnumBridge("今天", "ConditionOperatorEnum_15", "hdtc-hrdi-business"), CompareTypeEnum.TODAY.getId()),
    /** 小于等于今天 */
    LESS_OR_EQUALS_TODAY(new MultiLangEnumBridge("小于等于今天", "ConditionOperatorEnum_16", "hdtc-hrdi-business"), CompareTypeEnum.LESSTHANOREQUALTODAY.getId()),
    /** 大于等于今天 */
    GREATER_OR_EQUALS_TODAY(new MultiLangEnumBridge("大于等于今天", "ConditionOperatorEnum_17", "hdtc-hrdi-business"), CompareTypeEnum.MORETHANOREQUALTODAY.getId()),
    /** 昨天 */
    YESTERDAY(new MultiLangEnumBridge("昨天", "ConditionOperatorEnum_18", "hdtc-hrdi-business"), CompareTypeEnum.YESTERDAY.getId()),
    /** 明天 */
    TOMORROW(new MultiLangEnumBridge("明天", "ConditionOperatorEnum_19", "hdtc-hrdi-business"), CompareTypeEnum.TOMORROW.getId()),
    /** 本周 */
    THIS_WEEK(new MultiLangEnumBridge("本周", "ConditionOperatorEnum_20", "hdtc-hrdi-business"), CompareTypeEnum.THISWEEK.getId()),
    /** 上周 */
    LAST_WEEK(new MultiLangEnumBridge("上周", "ConditionOperatorEnum_21", "hdtc-hrdi-business"), CompareTypeEnum.LASTWEEK.getId()),
    /** 下周 */
    NEXT_WEEK(new MultiLangEnumBridge("下周", "ConditionOperatorEnum_22", "hdtc-hrdi-business"), CompareTypeEnum.NEXTWEEK.getId()),
    /** 本月 */
    THIS_MONTH(new MultiLangEnumBridge("本月", "ConditionOperatorEnum_23", "hdtc-hrdi-business"), CompareTypeEnum.THISMONTH.getId()),
    /** 上月 */
    LAST_MONTH(new MultiLangEnumBridge("上月", "ConditionOperatorEnum_24", "hdtc-hrdi-business"), CompareTypeEnum.LASTMONTH.getId()),
    /** 下月 */
    NEXT_MONTH(new MultiLangEnumBridge("下月", "ConditionOperatorEnum_25", "hdtc-hrdi-business"), CompareTypeEnum.NEXTMONTH.getId()),
    /** 过去三个月 */
    LAST3MONTH(new MultiLangEnumBridge("过去三个月", "ConditionOperatorEnum_26", "hdtc-hrdi-business"), CompareTypeEnum.LASTTHREEMONTH.getId()),
    /** 未来三个月 */
    NEXT3MONTH(new MultiLangEnumBridge("未来三个月", "ConditionOperatorEnum_27", "hdtc-hrdi-business"), CompareTypeEnum.FUTURETHREEMONTH.getId()),
    /** 本季度 */
    THIS_QUARTER(new MultiLangEnumBridge("本季度", "ConditionOperatorEnum_28", "hdtc-hrdi-business"), CompareTypeEnum.THISQUARTER.getId()),
    /** 上季度 */
    LAST_QUARTER(new MultiLangEnumBridge("上季度", "ConditionOperatorEnum_29", "hdtc-hrdi-business"), CompareTypeEnum.LASTQUARTER.getId()),
    /** 下季度 */
    NEXT_QUARTER(new MultiLangEnumBridge("下季度", "ConditionOperatorEnum_30", "hdtc-hrdi-business"), CompareTypeEnum.NEXTQUARTER.getId()),
    /** 今年 */
    THIS_YEAR(new MultiLangEnumBridge("今年", "ConditionOperatorEnum_31", "hdtc-hrdi-business"), CompareTypeEnum.THISYEAR.getId()),
    /** 去年 */
    LAST_YEAR(new MultiLangEnumBridge("去年", "ConditionOperatorEnum_32", "hdtc-hrdi-business"), CompareTypeEnum.LASTYEAR.getId()),
    /** 明年 */
    NEXT_YEAR(new MultiLangEnumBridge("明年", "ConditionOperatorEnum_33", "hdtc-hrdi-business"), CompareTypeEnum.NEXTYEAR.getId()),
    /** 默认 */
    DEFAULT(new MultiLangEnumBridge("等于", "ConditionOperatorEnum_05", "hdtc-hrdi-business"), CompareTypeEnum.EQUAL.getId());

    /** multi-language */
    private final MultiLangEnumBridge name;
    /**
     * value holds the CompareTypeEnum id, which every lookup uses as the operator's key. name is a
     * bridge whose text is resolved on each call rather than stored as a string.
     */
    private final String value;

    ConditionOperatorEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Resolves the label in the current language on every call, so the same constant can return
     * different strings under different locales.
     */
    public String getName() {
        return this.name.loadKDString();
    }

    /**
     * Returns the label of the first constant, in declaration order, whose id equals value, or
     * null for null or unknown input. For EQUAL's id this is EQUAL rather than DEFAULT, although
     * both carry the same label.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }

        for (ConditionOperatorEnum se : ConditionOperatorEnum.values()) {
            if (value.equals(se.getValue())) {
                return se.getName();
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the first constant whose id equals operation. Because EQUAL precedes DEFAULT,
     * EQUAL's id yields EQUAL. Null or an unknown id falls back to DEFAULT rather than null.
     */
    public static ConditionOperatorEnum getEnum(String operation) {
        for (ConditionOperatorEnum operatorEnum : ConditionOperatorEnum.values()) {
            if (operatorEnum.getValue().equals(operation)) {
                return operatorEnum;
            }
        }
        return DEFAULT;
    }

    /**
     * Builds a two-entry map with keys name and value, preset to DEFAULT and overwritten by each
     * constant whose localized label equals name. The loop does not stop at a match, so the last
     * matching constant wins. With the Chinese labels, 不等于 matches NOT_EQUAL and then
     * CHECKBOXNOTEQUAL, yielding CHECKBOXNOTEQUAL's id. 为空 yields COMBOBOX_IS_NULL's id, and 等于
     * ends on DEFAULT, giving EQUAL's id.
     */
    public static Map<String, String> getOperatorMapByName(String name) {
        Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
        // The preset means that a null name, or one that matches no label, still returns DEFAULT's
        // name and EQUAL's id.
        optMap.put("name", DEFAULT.getName());
        optMap.put("value", DEFAULT.getValue());
        for (ConditionOperatorEnum operatorEnum : ConditionOperatorEnum.values()) {
            // The comparison uses the label loaded in the current language, so a name in another
            // language matches nothing.
            if (operatorEnum.getName().equals(name)) {
                optMap.put("name", name);
                optMap.put("value", operatorEnum.getValue());
            }
        }
        return optMap;
    }

    /**
     * Has the same two-key shape as getOperatorMapByName but is built from this constant directly,
     * so label collisions do not affect it.
     */
    public Map<String, String> getOperatorMap() {
        Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
        optMap.put("name", this.getName());
        optMap.put("value", this.value);
        return optMap;
    }
}
