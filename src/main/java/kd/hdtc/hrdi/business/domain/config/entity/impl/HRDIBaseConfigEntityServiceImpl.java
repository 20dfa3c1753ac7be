/*
 * Looks up rows of the hrdi_baseconfig entity by their number field and returns the stored value;
 * loading and saving are inherited from the base entity service.
 */
package kd.hdtc.hrdi.business.domain.config.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.config.entity.IHRDIBaseConfigEntityService;

public class HRDIBaseConfigEntityServiceImpl extends AbstractBaseEntityService implements IHRDIBaseConfigEntityService {

    public HRDIBaseConfigEntityServiceImpl() {
        super("hrdi_baseconfig");
    }


    @Override
    public String queryBaseConfigValueByNumber(String number) {
        // Only the value column is loaded, for the row whose number equals the argument.
        QFilter numberFilter = new QFilter("number", "=", number);
        DynamicObject baseConfigDyn = queryOne("value",new QFilter[]{numberFilter});
        return baseConfigDyn.getString("value");
    }
}
