/*
 * Binds the shared base entity service behaviour to the entity "hrdi_intscenerule", which is
 * passed to the superclass constructor; all data access is inherited.
 */
package kd.hdtc.hrdi.business.domain.adaptor.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.adaptor.entity.IIntSceneRuleEntityService;

public class IntSceneRuleEntityServiceImpl extends AbstractBaseEntityService implements IIntSceneRuleEntityService {
    public IntSceneRuleEntityServiceImpl() { super("hrdi_intscenerule"); }
}
