/* Stand-in for the host platform (not part of the product): the outcome of an operation: success flag, message and validation errors. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final ValidateResultCollection validateResult = new ValidateResultCollection();

    /** False once set so or when a validator found an error. */
    public boolean isSuccess() {
        return success && validateResult.isSuccess();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    /** The errors of all validators. */
    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        List<OperateErrorInfo> all = new ArrayList<>();
        for (ValidateResult result : validateResult.getValidateErrors()) {
            all.addAll(result.getAllErrorInfo());
        }
        return all;
    }
}
