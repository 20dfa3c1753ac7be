/*
 * Accumulates a sync outcome: a fail counter raised by each error call, a success count set by the
 * caller, and per-key error messages in a map created on the first error.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;

public class BizDataSyncResultBo {

    private int failCount;
    private int successCount;

    private Map<String, String> errorMap;

    public BizDataSyncResultBo() {
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    /**
     * Returns null until the first error is added.
     */
    public Map<String, String> getErrorMap() {
        return errorMap;
    }

    /**
     * Appends to any earlier message for the key, e.g. "A" then "B" gives "AB". Every call counts
     * a failure, so a key reported twice adds 2 to failCount.
     */
    public void addErrorMap(String key, String errMsg) {
        if(errorMap == null){
            this.errorMap = new HashMap<>(16);
        }
        String msg = errorMap.get(key);
        msg = StringUtils.isEmpty(msg)? "" : msg;
        this.errorMap.put(key, msg + errMsg);
        failCount ++;
    }

    // 替换原来对应返回消息
    public void addErrorMsg(String key, String errMsg) {
        if(errorMap == null){
            this.errorMap = new HashMap<>(16);
        }
        this.errorMap.put(key, errMsg);
        // Replacing the message still increments failCount, so a key that already had an error is
        // counted again.
        failCount ++;
    }
}
