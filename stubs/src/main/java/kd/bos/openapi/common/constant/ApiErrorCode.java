/* Stand-in for the host platform (not part of the product): OpenAPI error codes. */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Data_Invalid, Data_NotFound
}
