/* Stand-in for the host platform (not part of the product): business exception of the hrdbs module. */
package kd.hdtc.hrdbs.common.exception;

public class HRDBSBizException extends HDTCBizException {


    public HRDBSBizException(String message) {
        super(message);
    }
}
