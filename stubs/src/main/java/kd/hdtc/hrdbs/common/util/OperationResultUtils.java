/* Stand-in for the host platform (not part of the product): turns an operation result into error messages per row id. */
package kd.hdtc.hrdbs.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public class OperationResultUtils {

    /**
     * Error messages keyed by the failed row's id (several messages of one row are joined). An error
     * without a row id, or a failure without any error info, goes under "allFailed". Empty when all succeeded.
     */
    public static Map<String, String> paraseOpResult(OperationResult result) {
        Map<String, String> map = new HashMap<>(16);
        if (result == null) {
            map.put("allFailed", "no operation result");
            return map;
        }
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            String key = info.getPkValue() == null ? "allFailed" : String.valueOf(info.getPkValue());
            String msg = info.getMessage() == null ? "" : info.getMessage();
            map.merge(key, msg, String::concat);
        }
        if (!result.isSuccess() && map.isEmpty()) {
            map.put("allFailed", result.getMessage() == null ? "operation failed" : result.getMessage());
        }
        return map;
    }
}
