/*
 * Binds the generic base entity service to the hrdi_inteschemelog entity by passing that entity
 * name to the inherited query and save logic.
 */
package kd.hdtc.hrdi.business.domain.intserviceconfig.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.entity.IIntScmLogEntityService;

public class IntScmLogEntityService extends AbstractBaseEntityService implements IIntScmLogEntityService {
    public IntScmLogEntityService() {
        super("hrdi_inteschemelog");
    }
}
