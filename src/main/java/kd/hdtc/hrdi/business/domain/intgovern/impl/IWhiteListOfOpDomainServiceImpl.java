/*
 * Reads the enabled operation whitelist by querying rows whose enable flag is "1" and loading only
 * their number and optype fields.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IWhiteListOfOpDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.WhiteListOfOpEntityService;
import kd.hr.hbp.common.util.HRArrayUtils;

public class IWhiteListOfOpDomainServiceImpl implements IWhiteListOfOpDomainService {
    private final WhiteListOfOpEntityService whiteListOfOpEntityService = ServiceFactory.getService(WhiteListOfOpEntityService.class);

    @Override
    public DynamicObject[] getAllWhiteListOp() {
        DynamicObject[] query = whiteListOfOpEntityService.query("number,optype", new QFilter("enable", QCP.equals, "1").toArray());
        // An empty query result is replaced with a fresh zero-length array, so callers can loop
        // over the result with no extra check.
        if (HRArrayUtils.isEmpty(query)) {
            return new DynamicObject[0];
        }
        return query;
    }
}
