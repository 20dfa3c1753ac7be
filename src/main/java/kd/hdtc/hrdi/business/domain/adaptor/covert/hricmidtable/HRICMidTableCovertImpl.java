/*
 * Turns rows read from an intermediate table into DataMapping records, after narrowing the
 * candidate table numbers to those that hold rows with initstatus G1. parseInitMidTableNumber
 * flattens the per-entity sets of table numbers into one set that passes the interface's
 * isValidMidTableNumber check. covert then resolves the source systems in bulk and builds one
 * mapping per row, carrying the business id and the source key. The refMidTableJson argument is
 * not read.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.common.pojo.DataMapping;

/**
 * 中间表入库转换
 */
public class HRICMidTableCovertImpl implements IHRICMidTableCovert {
    private static Log LOG = LogFactory.getLog(HRICMidTableCovertImpl.class);

    /**
     * Fetched once per instance from ServiceFactory; covert uses it to swap the row-level source
     * system objects for the ones returned by querySourceSysByHRICNumber.
     */
    private final IIntSourceSysDomainService intSourceSysDomainService =
        ServiceFactory.getService(IIntSourceSysDomainService.class);

    @Override
    public Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap) {
        // A null or empty map gives null, not an empty set. A map whose numbers all fail the check
        // gives an empty set, so callers must handle both.
        if (CollectionUtils.isEmpty(initMidTableNumberMap)) {
            LOG.info("the HRICMidTableCovertImpl parseInitMidTableNumber param is null");
            return null;
        }
        Set<String> initMidTableNumber = Sets.newHashSetWithExpectedSize(4);
        initMidTableNumberMap.forEach((initEntityObject, initMidTableNumbers) -> {
            if (CollectionUtils.isNotEmpty(initMidTableNumbers)) {
                for (String midTableNumber : initMidTableNumbers) {
                    // Each check runs an existence query on the named table. A number listed under
                    // two entities is queried twice but added once.
                    if (isValidMidTableNumber(midTableNumber)) {
                        initMidTableNumber.add(midTableNumber);
                    }
                }
            }
        });
        return initMidTableNumber;
    }

    @Override
    public List<DataMapping> covert(String entityObjId, List<DynamicObject> midTableDataList, String refMidTableJson) {
        if (CollectionUtils.isEmpty(midTableDataList)) {
            return null;
        }
        // The map is keyed by source-system number, and rows without a source system are skipped.
        // The merge function keeps the first row's object, so 100 rows from two systems yield a
        // two-entry map.
        Map<String, DynamicObject> sourceSysMap =
            midTableDataList.stream()
                .filter(dynamicObject -> dynamicObject.getDynamicObject("hricsourcesys") != null)
                .collect(
                    Collectors.toMap(midTableData -> midTableData.getString("hricsourcesys.number"),
                        (midTableData -> midTableData.getDynamicObject("hricsourcesys")), (v1, v2) -> v1));

        // The result is looked up by the same number in the loop. A number absent from it leaves
        // that mapping without a source system.
        Map<String, DynamicObject> sourSysMap = intSourceSysDomainService.querySourceSysByHRICNumber(sourceSysMap);

        List<DataMapping> dataMappings = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        for (DynamicObject midTableData : midTableDataList) {
            DataMapping dataMapping = new DataMapping();
            DynamicObject sourceSys = sourSysMap.get(midTableData.getString("hricsourcesys.number"));
            dataMapping.setEntityObjId(entityObjId);
            dataMapping.setBizDataKey(midTableData.getLong("hricbizid"));
            // The source system is set only when the lookup succeeds, so an unresolved row still
            // produces a mapping, just without one.
            if (sourceSys != null) {
                dataMapping.setSourceSys(sourceSys);
            }
            dataMapping.setSourceDataKey(midTableData.getString("hricsourcesyskey"));
            dataMappings.add(dataMapping);
        }
        return dataMappings;
    }
}
