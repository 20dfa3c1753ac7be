/*
 * Runs a fixed list of validators over the converted objects paired with their input rows, and
 * merges their messages into one map. Objects and rows are paired through the unique field's
 * value. Messages that several validators give for the same key are joined in validator order. An
 * empty object list returns an empty map without pairing or validating.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.IBaseDataValidator;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.impl.BaseDataExistsValidator;

/**
 * 基础资料校验处理类
 *
 */
public class BaseDataValidateHandle {

    private List<DynamicObject> baseDataDynList;

    private List<Map<String, Object>> dataList;

    private String uniqueField;

    public BaseDataValidateHandle(List<DynamicObject> baseDataDynList, List<Map<String, Object>> dataList,
                                  String uniqueField) {
        this.baseDataDynList = baseDataDynList;
        this.dataList = dataList;
        this.uniqueField = uniqueField;
    }

    /**
     * Holds just the existence validator; any validators added run in list order, which is also
     * the order their messages are joined.
     */
    private final List<IBaseDataValidator> validatorList = ImmutableList.of(
            new BaseDataExistsValidator()
    );


    public Map<String, String> validate() {
        Map<String, String> errorInfoMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(baseDataDynList)) {
            return errorInfoMap;
        }
        Map<DynamicObject, Map<String, Object>> dynMap = this.buildBaseDataDynMap(this.baseDataDynList, this.dataList, this.uniqueField);
        // 逐一执行校验器
        validatorList.forEach(iBaseDataValidator -> {
            // Each validator gets the whole pairing plus the unique field, and returns messages
            // keyed by string.
            Map<String, String> resultMap = iBaseDataValidator.validate(dynMap,uniqueField);
            if (CollectionUtils.isNotEmpty(resultMap)) {
                // 返回结果处理
                resultHandle(resultMap, errorInfoMap);
            }
        });
        return errorInfoMap;
    }


    private Map<DynamicObject, Map<String, Object>> buildBaseDataDynMap(List<DynamicObject> baseDataDynList, List<Map<String, Object>> dataList, String uniqueField) {
        Map<DynamicObject, Map<String, Object>> dynMap = Maps.newHashMapWithExpectedSize(baseDataDynList.size());
        // If objects share a unique value, the first is kept: two objects with number "A" leave
        // only the first one reachable for pairing.
        Map<Object, DynamicObject> baseDataIdDynMap = baseDataDynList.stream().collect(Collectors.toMap(dyn -> dyn.get(uniqueField), dyn -> dyn, (k1, k2) -> k1));
        dataList.forEach(dataMap -> {
            Object uniqueValue = dataMap.get(uniqueField);
            // A row with no matching object is left out of the pairing.
            DynamicObject baseDataDyn = baseDataIdDynMap.get(uniqueValue);
            if (baseDataDyn != null) {
                // If two rows share a value, the later row replaces the earlier one as that
                // object's pair.
                dynMap.put(baseDataDyn, dataMap);
            }
        });
        return dynMap;
    }


    /**
     * 返回结果处理
     *
     * @param resultMap    结果Map
     * @param errorInfoMap 错误信息
     */
    private void resultHandle(Map<String, String> resultMap, Map<String, String> errorInfoMap) {
        // Messages are joined with no separator: an existing "X" and a new "Y" for key "5" give
        // "XY".
        resultMap.forEach((key, val) -> {
            String errorInfo = errorInfoMap.get(key);
            if (StringUtils.isNotEmpty(errorInfo)) {
                errorInfo += val;
            } else {
                errorInfo = val;
            }
            errorInfoMap.put(key, errorInfo);
        });
    }
}
