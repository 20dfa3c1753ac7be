/*
 * Runs the built-in validators and then any plugin extension validators over one batch of business
 * records and their intermediate-table rows. Every failure is merged into a single map from row id
 * to message. doValidate first regroups the mapping BOs into a business-record-to-rows map, then
 * calls each validator in the list's fixed order. A message for a row that has already failed is
 * appended, so the row's final text reads in validator order. Extension validators receive the
 * rows as one flat list, without the grouping.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IMidTableDataExtendValidator;

/**
 * 中间表业务数据校验
 */
public class MidTableDataValidateHandle {

    /**
     * The list order sets the message order: a row failing both the base-data and source-system
     * checks gets the base-data text first.
     */
    private final List<IMidTableDataValidator> validatorList = ImmutableList.of(new BaseDataExistsValidator(),
        new SourceSysExistsValidator(), new DeleteSceneValidator(), new IntRelationValidator(), new HisEntityValidator());

    /**
     * 执行对业务数据的校验
     * 
     * @param bizDataSyncDataMappingBoList
     *            数据映射BO
     * @return 校验结果
     */
    public Map<Long, String> doValidate(List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {

        // 业务数据组
        Map<DynamicObject, List<DynamicObject>> bizDataMidDataMap =
            Maps.newHashMapWithExpectedSize(bizDataSyncDataMappingBoList.size());
        // Business records are map keys, so two mapping BOs with an equal business record leave
        // only the later one's row list.
        bizDataSyncDataMappingBoList.forEach(bizDataSyncDataMappingBo -> bizDataMidDataMap
            .put(bizDataSyncDataMappingBo.getBizDynamicObject(), bizDataSyncDataMappingBo.getMidDynamicObjectList()));

        // 返回结果
        Map<Long, String> errorInfoMap = new HashMap<>(16);

        // 校验结果处理
        validatorList.forEach(iMidTableDataValidator -> {
            Map<Long, String> resultMap = iMidTableDataValidator.validate(bizDataMidDataMap);
            // Only results with entries are merged into errorInfoMap.
            if (CollectionUtils.isNotEmpty(resultMap)) {
                resultHandle(resultMap, errorInfoMap);
            }
        });

        // 校验扩展点
        validateExtHandle(bizDataMidDataMap, errorInfoMap);

        return errorInfoMap;
    }

    /**
     * 业务数据校验扩展点
     * 
     * @param bizDataMidDataMap
     *            业务数据组
     * @param errorInfoMap
     *            错误信息
     */
    private void validateExtHandle(Map<DynamicObject, List<DynamicObject>> bizDataMidDataMap,
        Map<Long, String> errorInfoMap) {
        HRPluginProxy<IMidTableDataExtendValidator> pluginProxy =
            HRPlugInProxyFactory.create(new DefaultDataValidator(), IMidTableDataExtendValidator.class,
                IMidTableDataExtendValidator.class.getName(), null);
        // 中间表动态对象列表
        List<DynamicObject> midDynList = new ArrayList<>(16);
        // The rows of all groups are flattened in map iteration order, so extensions get no link
        // back to their business record.
        bizDataMidDataMap.forEach((key, dynList) -> {
            midDynList.addAll(dynList);
        });
        List<Map<Long, String>> resultList =
            pluginProxy.callAfter(extValidator -> extValidator.validate(midDynList));

        // callAfter yields a list of result maps, and each non-empty one is merged just like a
        // built-in validator's result.
        resultList.forEach(resultMap -> {
            if (CollectionUtils.isNotEmpty(resultMap)) {
                resultHandle(resultMap, errorInfoMap);
            }
        });
    }

    /**
     * 结果处理
     * 
     * @param resultMap
     *            校验结果
     * @param errorInfoMap
     *            错误结果
     */
    private void resultHandle(Map<Long, String> resultMap, Map<Long, String> errorInfoMap) {
        // Messages are concatenated with no separator, so an existing "A." plus a new "B." becomes
        // "A.B.". A row id not yet present simply takes the new text.
        resultMap.forEach((key, val) -> {
            String errorInfo = errorInfoMap.get(key);
            if (StringUtils.isNotEmpty(errorInfo)) {
                errorInfo = errorInfo + val;
            } else {
                errorInfo = val;
            }
            errorInfoMap.put(key, errorInfo);
        });
    }

}
