/* Stand-in for the host platform (not part of the product): extension point that syncs business objects for a custom scene. */
package kd.sdk.hdtc.hrdi.adaptor.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizSyncSceneAdaptor {

    /** Syncs the objects; returns error messages keyed by object id (null or empty when all succeeded). */
    Map<String, String> sync(DynamicObject[] dys);
}
