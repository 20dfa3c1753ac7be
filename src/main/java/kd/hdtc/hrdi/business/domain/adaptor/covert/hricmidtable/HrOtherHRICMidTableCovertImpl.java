/*
 * Converts intermediate-table rows into DataMapping records that carry the row's person value as
 * the mapping number, alongside the business id, source system and source key.
 * parseInitMidTableNumber first reduces the entity-to-table-numbers map to one set of numbers
 * whose tables have G1 rows. covert resolves source systems in bulk through
 * IIntSourceSysDomainService and emits one mapping per row, in input order. queryFields widens the
 * interface default so that the columns covert reads are loaded. refMidTableJson is not read.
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
public class HrOtherHRICMidTableCovertImpl implements IHRICMidTableCovert {
    private static Log LOG = LogFactory.getLog(HrOtherHRICMidTableCovertImpl.class);

    /**
     * Fetched from ServiceFactory when the instance is created and used only by covert.
     */
    private final IIntSourceSysDomainService intSourceSysDomainService =
        ServiceFactory.getService(IIntSourceSysDomainService.class);

    @Override
    public Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap) {
        // Null or empty input gives null. When no number passes the check, the result is an empty
        // set instead.
        if (CollectionUtils.isEmpty(initMidTableNumberMap)) {
            LOG.info("the HrOtherHRICMidTableCovertImpl parseInitMidTableNumber param is null");
            return null;
        }

        Set<String> initMidTableNumber = Sets.newHashSetWithExpectedSize(4);
        initMidTableNumberMap.forEach((initEntityObject, initMidTableNumbers) -> {
            // Entities with a null or empty set are skipped. Each remaining number costs one
            // existence query on its table.
            if (CollectionUtils.isNotEmpty(initMidTableNumbers)) {
                for (String midTableNumber : initMidTableNumbers) {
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
        // Keyed by source-system number. Rows without a source system are left out, and duplicates
        // keep the first row's object.
        Map<String, DynamicObject> sourceSysMap =
            midTableDataList.stream()
                .filter(dynamicObject -> dynamicObject.getDynamicObject("hricsourcesys") != null)
                .collect(
                    Collectors.toMap(midTableData -> midTableData.getString("hricsourcesys.number"),
                        (midTableData -> midTableData.getDynamicObject("hricsourcesys")), (v1, v2) -> v1));

        // Rows whose number is missing from the returned map get no source system.
        Map<String, DynamicObject> sourSysMap = intSourceSysDomainService.querySourceSysByHRICNumber(sourceSysMap);
        List<DataMapping> dataMappings = Lists.newArrayListWithExpectedSize(midTableDataList.size());
        for (DynamicObject midTableData : midTableDataList) {
            DynamicObject sourceSys = sourSysMap.get(midTableData.getString("hricsourcesys.number"));
            DataMapping dataMapping = new DataMapping();
            dataMapping.setEntityObjId(entityObjId);
            // The person column is read as a string and becomes the mapping number.
            dataMapping.setNumber(midTableData.getString("person"));
            dataMapping.setBizDataKey(midTableData.getLong("hricbizid"));
            // The source system is set only when resolved, but the mapping is added either way.
            if (sourceSys != null) {
                dataMapping.setSourceSys(sourceSys);
            }
            dataMapping.setSourceDataKey(midTableData.getString("hricsourcesyskey"));
            dataMappings.add(dataMapping);
        }
        return dataMappings;
    }

    @Override
    public String queryFields() {
        // person must be queried because covert takes the mapping number from it.
        return "id, hricsourcesys, hricsourcesys.number, hricsourcesyskey, hricbizid, person";
    }
}
