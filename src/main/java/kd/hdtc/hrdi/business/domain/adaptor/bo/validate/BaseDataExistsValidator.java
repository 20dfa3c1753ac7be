/*
 * Flags intermediate-table rows whose integrated base-data field values have no match in the
 * base-data cache held by IntBizSyncContext. validate first picks the fields to check from the
 * context's mid-table config: those that are integrated, base-data and marked for an existence
 * check. It then walks each business record's group of rows and collects every row's messages. If
 * any message appears, the whole combined text is assigned to every row id in that group. The
 * cache and the config both come from IntBizSyncContext.get(), so that context must be populated
 * before validate runs.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * 校验基础资料是否存在
 */
public class BaseDataExistsValidator implements IMidTableDataValidator {

    /**
     * Format template with two slots: the config's entity name, with any trailing asterisk
     * removed, and the value that was not found.
     */
    private final String BASE_DATA_EXISTS_ERROR = ResManager.loadKDString("字段(%1$s)所对应的值(%2$s)在基础资料中不存在。", "BaseDataExistsValidator_0",
        "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // 基础资料缓存Map, key 为基础资料值拼接字段alias, value 为基础资料的值
        Map<String, DynamicObject> basedataValueMap = IntBizSyncContext.get().getBasedataValueMap();

        // 获取要校验的基础资料字段配置列表
        List<MidTableConfigField> baseDataExistsFieldConfigList = getBaseDataExistsFieldConfig();

        // 返回结果
        Map<Long, String> resultMap = new HashMap<>(16);

        // With no fields configured for the check, nothing is examined and an empty map is
        // returned.
        if (CollectionUtils.isNotEmpty(baseDataExistsFieldConfigList)) {
            dynMap.forEach((bizDyn, midDynList) -> {
                List<Long> midDynIdList = new ArrayList<>(10);
                StringBuilder msgBuilder = new StringBuilder();
                // Errors are pooled per business record: if any one row in the group fails, every
                // row id in that group gets the same full text. For example, rows 11 and 12 both
                // receive the message produced for row 12's bad value.
                midDynList.forEach(midDyn -> {
                    msgBuilder.append(validateExists(midDyn, baseDataExistsFieldConfigList, basedataValueMap));
                    midDynIdList.add(midDyn.getLong("id"));
                });

                String errorInfo = msgBuilder.toString();
                if (StringUtils.isNotEmpty(errorInfo)) {
                    midDynIdList.forEach(midDynId -> resultMap.put(midDynId, errorInfo));
                }
            });
        }

        return resultMap;

    }

    /**
     * 校验是否包含字段对应的值
     * 
     * @param midDyn
     *            中间表动态对象
     * @param baseDataExistsFieldConfigList
     *            字段配置列表
     * @param basedataValueMap
     *            基础资料信息Map
     * @return 校验结果
     */
    private String validateExists(DynamicObject midDyn, List<MidTableConfigField> baseDataExistsFieldConfigList,
        Map<String, DynamicObject> basedataValueMap) {
        StringBuilder msgBuilder = new StringBuilder();
        for (MidTableConfigField fieldConfig : baseDataExistsFieldConfigList) {
            String field = fieldConfig.getNumberAlias();
            String baseDataValue = midDyn.getString(field);
            // Blank values are skipped, so an empty field never fails this check.
            if (StringUtils.isEmpty(baseDataValue)) {
                continue;
            }

            // The cache key is the value followed by the alias, so value "A01" in alias "dept" is
            // looked up as "A01dept". A missing key adds one message for that field.
            if (basedataValueMap.get(baseDataValue + field) == null) {
                msgBuilder.append(buildErrorMsg(fieldConfig, baseDataValue));
            }
        }

        return msgBuilder.toString();
    }

    /**
     * 构建错误消息
     * 
     * @param fieldConfig
     *            字段配置对象
     * @param baseDataValue
     *            基础数据值
     * @return 异常信息
     */
    private String buildErrorMsg(MidTableConfigField fieldConfig, String baseDataValue) {
        String entityName = fieldConfig.getEntityName();
        // A trailing "*" on the entity name is dropped before formatting, so "org*" becomes "org".
        // A null or empty name is left as it is.
        if (!StringUtils.isEmpty(entityName) && entityName.endsWith("*")) {
            entityName = entityName.substring(0, entityName.length() - 1);
        }

        return String.format(Locale.ROOT, BASE_DATA_EXISTS_ERROR, entityName, baseDataValue);
    }

    /**
     * 获取校验是否存在的基础数据配置字段列表
     * 
     * @return 字段列表
     */
    private List<MidTableConfigField> getBaseDataExistsFieldConfig() {
        MidTableConfig midTableConfig = IntBizSyncContext.get().getMidTableConfig();
        List<MidTableConfigField> baseDataExistsFieldConfigList = new ArrayList<>(16);
        midTableConfig.getFieldConfigList().forEach(fieldConfig -> {
            // A field is checked only when all three flags hold.
            if (fieldConfig.isIntField() && fieldConfig.isBaseData() && fieldConfig.isValidateExist()) {
                baseDataExistsFieldConfigList.add(fieldConfig);
            }
        });
        return baseDataExistsFieldConfigList;
    }
}
