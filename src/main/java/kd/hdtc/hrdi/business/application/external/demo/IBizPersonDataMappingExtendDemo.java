/*
 * Implements the post-generation hook for four-table person ids. It overwrites each argument's id
 * map in place with fixed values and logs the list size before and after.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

public class IBizPersonDataMappingExtendDemo implements IBizPersonDataMappingExtendUpdate {

    private static final Log LOG = LogFactory.getLog(IBizPersonDataMappingExtendDemo.class);

    @Override
    public void afterGenerateFourFloorPersonId(List<BizPersonDataMappingArgs> argsList) {
        String msg = "afterGenerateFourFloorPersonId update before, args size={}";
        LOG.info(msg, argsList.size());
        // Each put replaces any id already generated under that key, so every argument ends with
        // the same four ids, 123, 456, 789 and 369. The put calls require getPersonIdMap to return
        // a non-null, modifiable map.
        argsList.forEach(it -> {
            Map<String, Long> fourFloorPersonIdMap = it.getPersonIdMap();;
            fourFloorPersonIdMap.put("personid", 123L);
            fourFloorPersonIdMap.put("employeeid", 456L);
            fourFloorPersonIdMap.put("depempid", 789L);
            fourFloorPersonIdMap.put("cmpempid", 369L);
        });
        msg = "afterGenerateFourFloorPersonId update after, args size={}";
        LOG.info(msg, argsList.size());
    }
}
