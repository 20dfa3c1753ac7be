/* Stand-in for the host platform (not part of the product): business exception of the HR data-cloud base. */
package kd.hdtc.hrdbs.common.exception;

public class HDTCBizException extends RuntimeException {


    public HDTCBizException(String message) {
        super(message);
    }

    public HDTCBizException(String message, Throwable cause) {
        super(message, cause);
    }
}
