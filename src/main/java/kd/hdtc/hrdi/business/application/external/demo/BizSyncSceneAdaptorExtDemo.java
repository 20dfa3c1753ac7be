/*
 * Implements the sync-scene extension hooks purely as logging and changes no data. Before a sync
 * it logs the entity name and record count. After a sync it logs the error map. After a successful
 * sync it logs the entity name and the list size.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBizSyncSceneExtendAdaptor;

/**
 * 该类是IBizSyncSceneExtendAdaptor 的一个简单实物Demo
 * 换而言之，即IBizSyncSceneExtendAdaptor  的一个实现类
 */
public class BizSyncSceneAdaptorExtDemo implements IBizSyncSceneExtendAdaptor {

    private static final Log LOG = LogFactory.getLog(BizSyncSceneAdaptorExtDemo.class);

    public void beforeSync(DynamicObject[] dyns) {
        // Reads the entity name from the first element, so dyns must hold at least one object; an
        // empty array throws.
        String entityNumber = dyns[0].getDataEntityType().getName();
        int count = dyns.length;
        String msg = "BizSyncSceneAdaptorExtDemo.beforeSync, entityObj={}, data count={}";
        LOG.info(msg, entityNumber, count);
    }

    public void afterSync(String entityNumber, Map<String, String> syncErrorMap) {
        String msg = "BizSyncSceneAdaptorExtDemo.afterSync, entityObj={}, errorMsg={}";
        LOG.info(msg, entityNumber, syncErrorMap);
    }

    public void afterSyncSuccess(List<DynamicObject> dynList) {
        String msg = "BizSyncSceneAdaptorExtDemo.afterSyncSuccess, entityObj={}, data size={}";
        // As with beforeSync, dynList must be non-empty because the name comes from element zero.
        LOG.info(msg, dynList.get(0).getDataEntityType().getName(), dynList.size());
    }
}
