/*
 * Answers two questions from cache-table templates: which business apps the template records
 * belong to, and which fields an entity's template requires. Reads go through the template entity
 * service, which is fetched from ServiceFactory when the instance is created. Required fields come
 * from one cached, enabled template record, whose tree entries are filtered by three flags to
 * collect their number aliases.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigTplDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;

/**
 * @ClassName:MidTableConfigTplDomainService
 * @description: 缓存表模板配置域服务实现类
 */
public class MidTableConfigTplDomainService implements IMidTableConfigTplDomainService {

    private final IMidTableConfigTplEntityService midTableConfigTplEntityService =
            ServiceFactory.getService(IMidTableConfigTplEntityService.class);

    @Override
    public List<String> getBizAppIds() {
        // No enable or preset filter is passed here. One bizapp value is added per returned
        // record, so an app shared by several templates is repeated in the list.
        List<DynamicObject> midTableConfigList = midTableConfigTplEntityService.queryOriginalList("bizapp", null);
        List<String> appIdList = new ArrayList<>(midTableConfigList.size());
        midTableConfigList.forEach(midTable -> appIdList.add(midTable.getString("bizapp")));
        return appIdList;
    }

    @Override
    public Set<String> getMustFieldsByBizNumber(final String bizNumber) {
        // bizNumber is compared with entityobj.id, so callers must pass the entity's id and not
        // its number.
        QFilter bizNumberFilter = new QFilter("entityobj.id", "=", bizNumber);
        DynamicObject midTableDyn = this.getMidTableDyn(new QFilter[]{bizNumberFilter, QFilterConstants.Q_ENABLE});
        Set<String> mustFieldSet = new HashSet<>(16);
        // No enabled template for the entity gives an empty set, not null.
        if (midTableDyn != null) {
            DynamicObjectCollection treeEntryCollection = midTableDyn.getDynamicObjectCollection("treeentryentity");
            for (DynamicObject treeEntry : treeEntryCollection) {
                Boolean intField = treeEntry.getBoolean("isintegrationfield");
                Boolean mustField = treeEntry.getBoolean("ismustinput");
                Boolean field = treeEntry.getBoolean("isfield");
                String numberAlias = treeEntry.getString("numberalias");
                // An alias counts as required only when the entry is an integration field, a real
                // field and must-input. For example, an entry marked must-input but with isfield
                // false is skipped. The set drops repeated aliases.
                if (intField && mustField && field) {
                    mustFieldSet.add(numberAlias);
                }
            }
        }
        return mustFieldSet;
    }

    private DynamicObject getMidTableDyn(QFilter[] filters) {
        // Only the alias and flag columns of the tree entries are loaded, along with istablehead
        // and pid, because getMustFieldsByBizNumber reads nothing else.
        String selectProperties = "id,treeentryentity.numberalias,treeentryentity.isintegrationfield,"
                + "treeentryentity.isfield,treeentryentity.ismustinput,treeentryentity.istablehead,treeentryentity.pid";
        return midTableConfigTplEntityService.getSingleFromCache(selectProperties, filters);
    }
}
