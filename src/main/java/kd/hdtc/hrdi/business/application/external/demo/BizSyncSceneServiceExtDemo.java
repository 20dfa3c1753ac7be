/*
 * Implements the sync-scene adaptor by logging the entity name and count of the given objects,
 * without syncing anything.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hdtc.hrdi.adaptor.api.IBizSyncSceneAdaptor;

/**
 * 该类是IBizSyncSceneAdaptor 的一个简单实物Demo
 * 换而言之，即IBizSyncSceneAdaptor  的一个实现类
 */
public class BizSyncSceneServiceExtDemo implements IBizSyncSceneAdaptor {

    private static final Log LOG = LogFactory.getLog(BizSyncSceneServiceExtDemo.class);

    public Map<String, String> sync(DynamicObject[] dys) {
        // Requires a non-empty array, since the name comes from element zero.
        String entityNumber = dys[0].getDataEntityType().getName();
        int count = dys.length;
        String msg = "BizSyncSceneServiceExtDemo.sync, entityObj={}, data count={}";
        LOG.info(msg, entityNumber,count);
        // Returns null rather than an error map.
        return null;
    }
}
