/*
 * Entity service whose constructor passes the key hrdi_whitelistop to the base service, adding
 * nothing beyond the inherited operations.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.WhiteListOfOpEntityService;

public class WhiteListOfOpEntityServiceImpl extends AbstractBaseEntityService implements WhiteListOfOpEntityService {

    public WhiteListOfOpEntityServiceImpl() {
        super("hrdi_whitelistop");
    }
}
