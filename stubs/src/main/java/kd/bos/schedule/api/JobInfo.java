/* Stand-in for the host platform (not part of the product): a scheduled job and its parameters. */
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

public class JobInfo {
    private Map<String, Object> params = new HashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
    }
}
