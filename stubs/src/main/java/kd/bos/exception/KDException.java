/* Stand-in for the host platform (not part of the product): platform exception carrying an error code and its arguments. */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(String message) {
        this((Throwable) null, new ErrorCode("###", message));
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
        this.args = args == null ? new Object[0] : args;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String pattern = errorCode == null ? null : errorCode.getMessage();
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern.replace("'", "''"), args);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }
}
