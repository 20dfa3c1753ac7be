/*
 * Checks that each incoming row's base-data field values ended up set on the matching stored
 * object, and returns one concatenated message per failing object id. validate reads the field
 * list once through getBaseDataFields, which keeps only single and multi base-data fields and maps
 * each key to its localized display name. doValidate then walks those fields for every object,
 * skipping creator, modifier and disabler. An empty result map means every object passed, and so
 * does empty input.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.impl;

import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.validate.IBaseDataValidator;

public class BaseDataExistsValidator implements IBaseDataValidator {
    /**
     * 基础资料字段内容不存在
     */
    private final String BASE_DATA_EXISTS_ERROR = ResManager.loadKDString("字段(%1$s)所对应的值(%2$s)在基础资料中不存在。", "BaseDataExistsValidator_0", "hdtc-hrdi-business", new Object[0]);

    // 不考虑这几个字段
    private final Set<String> ignoreFieldSet = ImmutableSet.of("creator", "modifier", "disabler");

    @Override
    public Map<String, String> validate(Map<DynamicObject, Map<String, Object>> dynMap, String uniqueField) {
        Map<String, String> resultMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(dynMap)) {
            return resultMap;
        }
        // 基础资料字段映射关系
        Map<String, String> baseDataFieldMap = getBaseDataFields(dynMap);
        if (CollectionUtils.isEmpty(baseDataFieldMap)) {
            return resultMap;
        }
        dynMap.forEach((baseDataDyn, dataMap) -> {
            String msg = doValidate(baseDataDyn, dataMap, baseDataFieldMap);
            if (StringUtils.isNotEmpty(msg)) {
                // Results are keyed by the object's id as text, e.g. id 1001 gives key "1001".
                // Objects that pass get no entry.
                resultMap.put(baseDataDyn.getLong("id") + "", msg);
            }
        });
        return resultMap;
    }

    private String doValidate(DynamicObject baseDataDyn, Map<String, Object> dataMap, Map<String, String> baseDataFieldMap) {
        StringBuilder stringBuilder = new StringBuilder();
        baseDataFieldMap.forEach((key, name) -> {
            if (ignoreFieldSet.contains(key)) {
                return;
            }
            // 获取对应基础字段内容，判断对应内容在dataEntity中是否存在
            Object value = dataMap.get(key);
            // Null and empty-string inputs are never checked. The error fires only when a value
            // was supplied but the stored object's property is null, e.g. input "X01" for key dept
            // while baseDataDyn.get("dept") returns null.
            if (value != null && !value.equals("") && baseDataDyn.get(key) == null) {
                // 需要报错
                String errorInfo = String.format(Locale.ROOT, BASE_DATA_EXISTS_ERROR, name, value);
                // Messages for several failing fields of one object are appended with no separator
                // between them.
                stringBuilder.append(errorInfo);
            }
        });
        return stringBuilder.toString();
    }

    private Map<String, String> getBaseDataFields(Map<DynamicObject, Map<String, Object>> dynMap) {
        // dynMap is non-empty here because validate returns early on empty input. The field list
        // comes from the first key only, so all keys are expected to share its entity type.
        DynamicObject baseDataDyn = dynMap.keySet().iterator().next();
        // 当前实体的全部字段
        List<EntityItem<?>> allEntityItems = MetadataUtils.getAllEntityItems(baseDataDyn.getDataEntityType().getName());
        Map<String, String> baseDataFieldMap = new HashMap<>(16);
        allEntityItems.forEach(entityItem -> {
            if (entityItem instanceof BasedataField || entityItem instanceof MulBasedataField) {
                baseDataFieldMap.put(entityItem.getKey(), entityItem.getName().getLocaleValue());
            }
        });
        return baseDataFieldMap;
    }
}
