/* Stand-in for the host platform (not part of the product): the errors one validator found. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
