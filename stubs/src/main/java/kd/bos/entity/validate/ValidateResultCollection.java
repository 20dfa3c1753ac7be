/* Stand-in for the host platform (not part of the product): the results of all validators of an operation. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    /** The validator results that hold at least one error. */
    public List<ValidateResult> getValidateErrors() {
        List<ValidateResult> errors = new ArrayList<>();
        for (ValidateResult result : validateErrors) {
            if (!result.isSuccess()) {
                errors.add(result);
            }
        }
        return errors;
    }

    public int getErrorCount() {
        int count = 0;
        for (ValidateResult result : validateErrors) {
            count += result.getAllErrorInfo().size();
        }
        return count;
    }

    public boolean isSuccess() {
        return getErrorCount() == 0;
    }
}
