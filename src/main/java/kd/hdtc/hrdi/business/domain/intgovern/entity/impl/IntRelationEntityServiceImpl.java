/*
 * Entity service whose constructor passes the key hrdi_intrelation to the base service, from which
 * it inherits every operation.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntRelationEntityService;

public class IntRelationEntityServiceImpl extends AbstractBaseEntityService implements IIntRelationEntityService {

    public IntRelationEntityServiceImpl() {
        super("hrdi_intrelation");
    }
}
