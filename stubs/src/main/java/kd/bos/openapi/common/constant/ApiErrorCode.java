/* Stand-in for the host platform (not part of the product): OpenAPI error codes. */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Success("0", "success"),
    Data_Invalid("DATA_INVALID", "invalid data"),
    Data_NotFound("DATA_NOT_FOUND", "data not found"),
    Param_Invalid("PARAM_INVALID", "invalid parameter"),
    Internal_Error("INTERNAL_ERROR", "internal error");

    private final String code;
    private final String message;

    ApiErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
