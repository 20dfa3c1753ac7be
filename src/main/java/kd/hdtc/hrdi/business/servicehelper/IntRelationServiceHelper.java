/*
 * Collects integration scheme ids from relation rows into a map with at most two keys,
 * "isc_data_copy_trigger" and "isc_service_flow", each holding the ids for that integration type
 * in row order.
 */
package kd.hdtc.hrdi.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;

/**
 * 集成关系帮助类
 */
public class IntRelationServiceHelper {

    /**
     * 按集成类型（触发器/服务流程）分组获取集成方案id列表
     *
     * @param dataEntities 对象和scm关联数据
     * @return scmidlist
     */
    public static Map<String, List<Long>> getScmIdList(DynamicObject[] dataEntities) {
        Map<String, List<Long>> intTypeIntScmMap = Maps.newHashMapWithExpectedSize(2);
        Arrays.stream(dataEntities).forEach(dy -> {
            String intType = dy.getString("inttype");
            long intScmId = dy.getLong("intscm.id");
            // Rows with an empty integration type or a non-positive scheme id are skipped; any
            // type other than the trigger type is filed under service flow.
            if (!StringUtils.isEmpty(intType) && intScmId > 0) {
                if ("isc_data_copy_trigger".equals(intType)) {
                    // getOrDefault builds a spare list on each call even when the key exists, and
                    // the put stores whichever list was used; for trigger rows with ids 5 and 7
                    // the result is {"isc_data_copy_trigger": [5, 7]}.
                    List<Long> triggerList = intTypeIntScmMap.getOrDefault("isc_data_copy_trigger", Lists.newArrayListWithExpectedSize(16));
                    triggerList.add(intScmId);
                    intTypeIntScmMap.put("isc_data_copy_trigger",triggerList);
                }else{
                    List<Long> flowList = intTypeIntScmMap.getOrDefault("isc_service_flow", Lists.newArrayListWithExpectedSize(16));
                    flowList.add(intScmId);
                    intTypeIntScmMap.put("isc_service_flow",flowList);
                }
            }
        });
        // Duplicate ids are kept, and the map is empty when no row qualifies.
        return intTypeIntScmMap;
    }
}
