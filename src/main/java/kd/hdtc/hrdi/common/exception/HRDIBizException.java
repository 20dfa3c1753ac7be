/*
 * Unchecked integration error, built from free text or from an ErrorEnum message.
 */
package kd.hdtc.hrdi.common.exception;

import java.util.Locale;

import kd.hdtc.hrdi.common.core.enums.ErrorEnum;

/**
 * @desc 集成业务异常（非受检）
 */
public class HRDIBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRDIBizException(String message) {
        super(message);
    }

    public HRDIBizException(ErrorEnum error, Object... args) {
        // With no args the template is used as it is and String.format is skipped; with args,
        // Locale.ROOT fills the %s the same way on any server.
        super(args.length == 0 ? error.getMessage() : String.format(Locale.ROOT, error.getMessage(), args));
    }
}
