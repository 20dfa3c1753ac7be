/*
 * Integration error messages, each paired with a resource key for localized lookup in the
 * hdtc-hrdi-common project.
 */
package kd.hdtc.hrdi.common.core.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 集成业务错误，消息模板中的%s按构造异常时的参数依次替换
 */
public enum ErrorEnum {

    /** 元数据不存在 */
    METADATA_NOT_EXIST_ERROR("元数据%s不存在。", "ErrorEnum_0"),
    /** 中间表转换器不存在 */
    MIDTABLECOVERT_NOT_EXIST_ERROR("未找到该实体的中间表转换器。", "ErrorEnum_1"),
    /** 数据映射批次不支持 */
    DATA_MAPPING_SUPPORT_ERROR("数据映射仅支持同一实体的数据，且数据不能为空。", "ErrorEnum_2");

    private final String message;
    private final String resourceKey;

    ErrorEnum(String message, String resourceKey) {
        this.message = message;
        this.resourceKey = resourceKey;
    }

    /**
     * Resolves the text through ResManager on every call with no caching, and leaves the %s
     * placeholders unfilled for the caller, such as HRDIBizException.
     */
    public String getMessage() {
        return ResManager.loadKDString(message, resourceKey, "hdtc-hrdi-common");
    }
}
