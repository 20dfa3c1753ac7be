/*
 * Decides for a batch of incoming middle-table records whether each is newer than the latest
 * stored version with the same source system and source key. Checking is switched on only when the
 * base config "is.save.midtable.data" equals "1". Otherwise the constructor skips any query and
 * every record counts as the latest. When it is on, stored data is loaded once at construction and
 * reused by every isLastVersion call.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;

/**
 * MidTableDataVersionValidateBo 中间表数据版本校验
 *
 */
public class MidTableDataVersionValidateBo {

    private final IBaseCommonDomainService commonDomainService =
            ServiceFactory.getService(IBaseCommonDomainService.class);

    private final IHRDIBaseConfigDomainService configDomainService =
            ServiceFactory.getService(IHRDIBaseConfigDomainService.class);
    /**
     * 是否进行数据版本校验
     */
    private boolean validate = false;

    /**
     * 中间表数据
     */
    private final List<DynamicObject> midTableDataList;

    /**
     * 库中对应的集成中间表最新数据
     * key->hrdisourcesyskey + hrdisourcesys
     */
    private Map<String, DynamicObject> lastDataMap;

    public MidTableDataVersionValidateBo(List<DynamicObject> midTableDataList) {
        this.midTableDataList = midTableDataList;
        init();
    }

    private void init() {
        validate = isValidate();
        if (!validate) {
            return;
        }
        initLastDataMap();
    }

    private void initLastDataMap() {
        DynamicObject[] dbMidTableDatas = queryMidTableData();
        lastDataMap = new HashMap<>(16);
        // Rows arrive ordered by modify date descending, so keeping the first row seen per key
        // keeps the newest.
        for (DynamicObject dbMidTableData : dbMidTableDatas) {
            String key = getKey(dbMidTableData);
            if (!lastDataMap.containsKey(key)) {
                lastDataMap.put(key, dbMidTableData);
            }
        }
    }

    private DynamicObject[] queryMidTableData() {
        // The entity name comes from the first record, so the list must be non-empty whenever
        // validation is enabled.
        String midTableNumber = midTableDataList.get(0).getDataEntityType().getName();

        Set<String> sourceSysKeySet = midTableDataList.stream()
                .map(dyn -> dyn.getString("hrdisourcesyskey"))
                .collect(Collectors.toSet());
        // Only the source key is filtered in the query. Rows from other source systems are fetched
        // but kept under different map keys. Only stored rows with integration status "2" are
        // compared.
        QFilter filter = new QFilter("hrdisourcesyskey", "in", sourceSysKeySet);
        QFilter statusFilter = new QFilter("hrdiintstatus", "=", "2");
        return commonDomainService.queryByFilters(
                midTableNumber,
                "hrdisourcesys,hrdisourcesyskey,hrdimodifydate",
                new QFilter[]{filter, statusFilter},
                "hrdimodifydate desc");
    }

    private String getKey(DynamicObject dyn) {
        // Concatenated without a separator, so the key is the source key followed directly by the
        // source system.
        return dyn.getString("hrdisourcesyskey") + dyn.getString("hrdisourcesys");
    }

    private boolean isValidate() {
        String baseParam = configDomainService.queryBaseConfigValueByNumber("is.save.midtable.data");
        return "1".equals(baseParam);
    }

    public boolean isLastVersion(DynamicObject midTableDyn) {
        if (!validate) {
            return true;
        }
        String key = getKey(midTableDyn);
        DynamicObject lastVersionDyn = lastDataMap.get(key);
        // A record counts as latest if no stored version exists, or if the stored modify date is
        // strictly earlier. An equal timestamp counts as not latest.
        return lastVersionDyn == null
                || lastVersionDyn.getDate("hrdimodifydate")
                .before(midTableDyn.getDate("hrdimodifydate"));
    }

    public Map<DynamicObject, Boolean> getValidateResult() {
        // Results are keyed by the record objects themselves.
        Map<DynamicObject, Boolean> resultMap = new HashMap<>(16);
        midTableDataList.forEach(dyn -> resultMap.put(dyn, isLastVersion(dyn)));
        return resultMap;
    }
}
