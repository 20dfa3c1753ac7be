/*
 * Binds the shared base entity service behaviour to the hrdi_intwarnlog entity and adds no methods
 * of its own.
 */
package kd.hdtc.hrdi.business.domain.monitor.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntWarnLogEntityService;

/**
 * 获取接口预警日志
 */
public class IntWarnLogEntityServiceImpl extends AbstractBaseEntityService  implements IIntWarnLogEntityService {

    public IntWarnLogEntityServiceImpl() {
        super("hrdi_intwarnlog");
    }

}
