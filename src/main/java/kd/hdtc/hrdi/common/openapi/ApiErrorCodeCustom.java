/*
 * Custom error codes for generated OpenAPIs, each pairing a code string such as hrdi.404 with a
 * supplier of its message.
 */
package kd.hdtc.hrdi.common.openapi;

import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 生成的集成OpenAPI统一列出的自定义错误码
 */
public enum ApiErrorCodeCustom {

    /** 参数不合法 */
    PARAM_INVALID("hrdi.400", () -> ResManager.loadKDString("请求参数不合法。", "ApiErrorCodeCustom_0", "hdtc-hrdi-common")),
    /** 数据不存在 */
    DATA_NOT_FOUND("hrdi.404", () -> ResManager.loadKDString("数据不存在。", "ApiErrorCodeCustom_1", "hdtc-hrdi-common")),
    /** 服务异常 */
    SERVICE_ERROR("hrdi.500", () -> ResManager.loadKDString("集成服务异常。", "ApiErrorCodeCustom_2", "hdtc-hrdi-common"));

    private final String code;
    /**
     * A Supplier rather than a String defers the ResManager lookup until get() is called. The text
     * is therefore resolved on each call, not once when the enum class is initialized.
     */
    private final Supplier<String> errorMsg;

    ApiErrorCodeCustom(String code, Supplier<String> errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    public Supplier<String> getErrorMsg() {
        return errorMsg;
    }
}
