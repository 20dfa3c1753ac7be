/* Stand-in for the host platform (not part of the product): an OpenAPI failure with its error code. */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ApiErrorCode errorCode;
    private final String detail;

    public OpenApiException(ApiErrorCode errorCode, String message, String detail) {
        super(message);
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public String getDetail() {
        return detail;
    }
}
