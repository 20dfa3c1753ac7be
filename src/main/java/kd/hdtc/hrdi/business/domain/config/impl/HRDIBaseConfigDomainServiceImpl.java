/*
 * Gives named access to configuration rows. Reads go through the entity service, which returns the
 * value column for a number. Writes load the row, replace its value and save it. Two fixed
 * numbers, split.table.field.max.count and auto.generate.middle.table, back the convenience
 * getters and the mid-table updater.
 */
package kd.hdtc.hrdi.business.domain.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.config.entity.IHRDIBaseConfigEntityService;

public class HRDIBaseConfigDomainServiceImpl implements IHRDIBaseConfigDomainService {

    private final IHRDIBaseConfigEntityService baseConfigEntityService = ServiceFactory.getService(IHRDIBaseConfigEntityService.class);

    @Override
    public String queryBaseConfigValueByNumber(String number) {
        return baseConfigEntityService.queryBaseConfigValueByNumber(number);
    }

    @Override
    public String getSplitTableMaxCount() {
        // The count comes back as the raw stored string, so callers must parse it.
        return queryBaseConfigValueByNumber("split.table.field.max.count");
    }

    @Override
    public String getAutoGenerateMidTableConfig() {
        return queryBaseConfigValueByNumber("auto.generate.middle.table");
    }


    @Override
    public void updateBaseConfigValue(String number, String value) {
        QFilter numberFilter = new QFilter("number", "=", number);
        // The row is loaded with its full field list so that the object handed to save carries
        // every field besides the changed value.
        DynamicObject baseConfigDyn = baseConfigEntityService.queryOne("number,name,value,status,description,ispreset,enable,creator,createtime,modifier,modifytime,masterid,disabler,disabledate",new QFilter[]{numberFilter});
        baseConfigDyn.set("value",value);
        baseConfigEntityService.save(baseConfigDyn);
    }

    @Override
    public void updateAutoGenerateMidTableConfig(String value) {
        updateBaseConfigValue("auto.generate.middle.table",value);
    }
}
