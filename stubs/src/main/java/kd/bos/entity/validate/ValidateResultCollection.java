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
            if (!result.getAllErrorInfo().isEmpty()) {
                errors.add(result);
            }
        }
        return errors;
    }

    public boolean isSuccess() {
        return getValidateErrors().isEmpty();
    }
}
