/* Stand-in for the host platform (not part of the product): the outcome of an operation: success flag, message, processed ids and errors. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();

    public boolean isSuccess() {
        return success;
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

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    /** Records an operation error and marks the result failed. */
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
        success = false;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }

    /** Operation errors followed by validation errors. */
    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        List<OperateErrorInfo> all = new ArrayList<>(errorInfos);
        if (validateResult != null) {
            for (ValidateResult result : validateResult.getValidateErrors()) {
                all.addAll(result.getAllErrorInfo());
            }
        }
        return all;
    }
}
