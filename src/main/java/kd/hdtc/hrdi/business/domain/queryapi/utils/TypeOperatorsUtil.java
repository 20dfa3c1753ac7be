/*
 * Each method returns a new mutable list of operator maps, taken from ConditionOperatorEnum in a
 * fixed insertion order, for one parameter type: boolean, date, string, object, multi-select
 * object, number, enum or multi-select enum. Nothing is cached or shared between calls, so each
 * caller gets its own list. HRFilterOptUtil combines these lists into its per-type map, though it
 * uses its own versions for the two multi-select types.
 */
package kd.hdtc.hrdi.business.domain.queryapi.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdi.business.domain.queryapi.enums.ConditionOperatorEnum;

/**
 * 类型对应的运算符
 */
public class TypeOperatorsUtil {

    /**
     * 布尔型
     *
     * @return 运算符
     */
    public static List<Map<String, String>> getBooleanComparisonOperators() {
        // Boolean parameters get only equality and inequality; a capacity of 8 is more than enough
        // for the two entries.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(8);
        paramList.add(ConditionOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_EQUAL.getOperatorMap());
        return paramList;
    }

    public static List<Map<String, String>> getDateComparisonOperators() {
        // The date list ends up with 27 entries, so a capacity of 32 holds them all without the
        // list growing.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(32);
        paramList.add(ConditionOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        // Each bound comparison is followed by a variant relative to today: less-than and
        // less-or-equal come before LESS_OR_EQUALS_TODAY, and the greater-than pair comes before
        // GREATER_OR_EQUALS_TODAY.
        paramList.add(ConditionOperatorEnum.LESS_THAN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LESS_OR_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LESS_OR_EQUALS_TODAY.getOperatorMap());
        paramList.add(ConditionOperatorEnum.GREATER_THAN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.GREATER_OR_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.GREATER_OR_EQUALS_TODAY.getOperatorMap());
        // From here on, operators select a period relative to the current date, grouped by day,
        // week, month, three months, quarter and year, with the previous and next period after
        // each current one.
        paramList.add(ConditionOperatorEnum.TODAY.getOperatorMap());
        paramList.add(ConditionOperatorEnum.YESTERDAY.getOperatorMap());
        paramList.add(ConditionOperatorEnum.TOMORROW.getOperatorMap());
        paramList.add(ConditionOperatorEnum.THIS_WEEK.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LAST_WEEK.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NEXT_WEEK.getOperatorMap());
        paramList.add(ConditionOperatorEnum.THIS_MONTH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LAST_MONTH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NEXT_MONTH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LAST3MONTH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NEXT3MONTH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.THIS_QUARTER.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LAST_QUARTER.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NEXT_QUARTER.getOperatorMap());
        paramList.add(ConditionOperatorEnum.THIS_YEAR.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LAST_YEAR.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NEXT_YEAR.getOperatorMap());
        return paramList;
    }

    public static List<Map<String, String>> getStringComparisonOperators() {
        // The string list has ten entries: equality, membership and null checks, then the
        // text-matching operators.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        
        // Among the lists in this class, only strings get the contains, not-contains, starts-with
        // and ends-with operators.
        paramList.add(ConditionOperatorEnum.CONTAINS.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_CONTAINS.getOperatorMap());
        paramList.add(ConditionOperatorEnum.STARTS_WITH.getOperatorMap());
        paramList.add(ConditionOperatorEnum.ENDS_WITH.getOperatorMap());
        return paramList;
    }

    /**
     * 对象型
     */
    public static List<Map<String, String>> getObjectComparisonOperators(){
        // Six entries, with membership first; HRFilterOptUtil stores this list under both its
        // object and its base-data types.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 多选对象型
     */
    public static List<Map<String, String>> getMulObjectComparisonOperators(){
        // Entry for entry the same as HRFilterOptUtil's multi-select object list, but
        // HRFilterOptUtil's type map uses its own copy, not this one.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 数值型
     */
    public static List<Map<String, String>> getNumberComparisonOperators(){
        // Numbers get equality and the four ordering comparisons, but no membership or null-check
        // operators.
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LESS_THAN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.GREATER_THAN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.LESS_OR_EQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.GREATER_OR_EQUAL.getOperatorMap());
        return paramList;
    }

    /**
     * 枚举
     */
    public static List<Map<String, String>> getEnumComparisonOperators(){
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // Enum equality uses the checkbox operators rather than EQUAL and NOT_EQUAL, and the null
        // checks use the combobox variants.
        paramList.add(ConditionOperatorEnum.CHECKBOXEQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.CHECKBOXNOTEQUAL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.COMBOBOX_IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.COMBOBOX_IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 多选枚举
     */
    public static List<Map<String, String>> getMulEnumComparisonOperators(){
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // This list uses the plain null checks; HRFilterOptUtil's type map uses its own
        // multi-select enum list, which has the combobox null checks instead.
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }
}
