/* Stand-in for the host platform (not part of the product): entity service over hrdbs_ctsquerydynsrc. */
package kd.hdtc.hrdbs.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.application.external.entity.ICtsQueryDynSourceEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class CtsQueryDynSourceEntityServiceImpl extends AbstractBaseEntityService implements ICtsQueryDynSourceEntityService {

    public CtsQueryDynSourceEntityServiceImpl() {
        super("hrdbs_ctsquerydynsrc");
    }
}
