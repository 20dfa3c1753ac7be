/* Stand-in for the host platform (not part of the product): one error of an operation, for one data row. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private Object pkValue;
    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
