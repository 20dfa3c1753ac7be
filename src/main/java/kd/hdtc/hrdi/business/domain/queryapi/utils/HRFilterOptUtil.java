/*
 * Builds and caches, per UI language tag, a map from each parameter type value to the list of
 * operator maps offered for that type in query filters. The static block seeds the cache for the
 * language active when the class loads. getComparisonOperatorsMap serves any other language by
 * building the map on first request and storing it. Most per-type lists come from
 * TypeOperatorsUtil, but the two multi-select lists are built by this class's own methods.
 */
package kd.hdtc.hrdi.business.domain.queryapi.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.hdtc.hrdi.business.domain.queryapi.enums.ConditionOperatorEnum;
import kd.hdtc.hrdi.business.domain.queryapi.enums.ParamTypeEnum;

/**
 * 查询页面上运算操作符使用
 */
public class HRFilterOptUtil {
    /**
     * 不同国际化语言下展示不同字段名称
     */
    private static final Map<String, Map<String, List<Map<String, String>>>> OPT_MAP = Maps.newConcurrentMap();

    static {
        // Only the tag current at class initialization is filled here; every other tag is filled
        // lazily on its first lookup.
        OPT_MAP.put(Lang.get().getLangTag(), getComparisonOperatorsMapNoCache());
    }

    /**
     * 实际的获取运算符列表
     * @return 类型对应运算符列表
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMapNoCache(){
        // This single list instance is placed under both DYNAMICOBJECT and BASEDATA, so changing
        // the list for one type also changes it for the other.
        List<Map<String, String>> objectOptList = TypeOperatorsUtil.getObjectComparisonOperators();
        // Each call builds a new map with nine type keys and new lists; the expected size of 16
        // leaves spare room.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = Maps.newHashMapWithExpectedSize(16);
        comparisonOperatorsMap.put(ParamTypeEnum.BOOLEAN.getValue(), TypeOperatorsUtil.getBooleanComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.DATE.getValue(), TypeOperatorsUtil.getDateComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.STRING.getValue(), TypeOperatorsUtil.getStringComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.NUMBER.getValue(), TypeOperatorsUtil.getNumberComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.DYNAMICOBJECT.getValue(), objectOptList);
        // Uses this class's multi-select methods rather than TypeOperatorsUtil's; for MUL_ENUM the
        // two differ in which null-check operators they add.
        comparisonOperatorsMap.put(ParamTypeEnum.MUL_DYNAMICOBJECT.getValue(), getMulObjectComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.BASEDATA.getValue(), objectOptList);
        comparisonOperatorsMap.put(ParamTypeEnum.ENUM.getValue(), TypeOperatorsUtil.getEnumComparisonOperators());
        comparisonOperatorsMap.put(ParamTypeEnum.MUL_ENUM.getValue(), getMulEnumComparisonOperators());
        return comparisonOperatorsMap;
    }

    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap(){
        // On a hit the cached map itself is returned, so a caller that changes it changes what
        // later callers for the same language receive.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = OPT_MAP.get(Lang.get().getLangTag());
        if(null != comparisonOperatorsMap){
            return comparisonOperatorsMap;
        }else{
            // If two threads miss at the same time, both build a map and the later put replaces
            // the earlier one.
            comparisonOperatorsMap = getComparisonOperatorsMapNoCache();
            OPT_MAP.put(Lang.get().getLangTag(), comparisonOperatorsMap);
            return comparisonOperatorsMap;
        }
    }

    /**
     * 多选对象型
     */
    public static List<Map<String, String>> getMulObjectComparisonOperators(){
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * 多选枚举
     */
    public static List<Map<String, String>> getMulEnumComparisonOperators(){
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(ConditionOperatorEnum.IN.getOperatorMap());
        paramList.add(ConditionOperatorEnum.NOT_IN.getOperatorMap());
        // Adds the combobox null checks, where TypeOperatorsUtil's multi-select enum list adds
        // plain IS_NULL and IS_NOT_NULL; this list is the one stored under MUL_ENUM.
        paramList.add(ConditionOperatorEnum.COMBOBOX_IS_NULL.getOperatorMap());
        paramList.add(ConditionOperatorEnum.COMBOBOX_IS_NOT_NULL.getOperatorMap());
        return paramList;
    }
}
