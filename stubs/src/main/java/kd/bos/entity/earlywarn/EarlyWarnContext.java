/* Stand-in for the host platform (not part of the product): the state of one early-warning run, shared by all its plug-in calls. */
package kd.bos.entity.earlywarn;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EarlyWarnContext {
    private String warnSchemeId;
    private DynamicObjectCollection warnDataList;
    private final Map<String, Object> customDataMap = new HashMap<>();

    public EarlyWarnContext() {
    }

    public EarlyWarnContext(String warnSchemeId, DynamicObjectCollection warnDataList) {
        this.warnSchemeId = warnSchemeId;
        this.warnDataList = warnDataList;
    }

    public DynamicObjectCollection getWarnDataList() {
        return warnDataList;
    }

    public Object getCustomData(String key) {
        return customDataMap.get(key);
    }

    public Map<String, Object> getCustomDataMap() {
        return customDataMap;
    }
}
