/*
 * Entity service whose constructor passes the key hrdi_sourcesys to the base service; every
 * operation it offers is inherited from there.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceSysEntityService;

public class IntSourceSysEntityServiceImpl extends AbstractBaseEntityService implements IIntSourceSysEntityService {

    public IntSourceSysEntityServiceImpl() {
        super("hrdi_sourcesys");
    }
}
