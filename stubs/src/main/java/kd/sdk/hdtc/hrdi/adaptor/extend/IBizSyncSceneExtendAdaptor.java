/* Stand-in for the host platform (not part of the product): extension point around a business sync. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizSyncSceneExtendAdaptor {

    void beforeSync(DynamicObject[] dyns);

    void afterSync(String entityNumber, Map<String, String> syncErrorMap);

    void afterSyncSuccess(List<DynamicObject> dynList);
}
