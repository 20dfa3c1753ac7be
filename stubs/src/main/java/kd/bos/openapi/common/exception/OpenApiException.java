/* Stand-in for the host platform (not part of the product): an OpenAPI failure with its error code. */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {

    public OpenApiException(ApiErrorCode errorCode, String message, String detail) {
        super(message);
    }
}
