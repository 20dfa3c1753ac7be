/*
 * Binds the shared base entity service behaviour to the hrdi_intlog entity and adds nothing of its
 * own; IntLogBuilder uses it to create empty interface log records.
 */
package kd.hdtc.hrdi.business.domain.monitor.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntLogEntityService;

/**
 * <ul>
 *     <li> Title:         IntLogEntityServiceImpl</li>
 * </ul>
 *
 */
public class IntLogEntityServiceImpl extends AbstractBaseEntityService implements IIntLogEntityService {


    /**
     * IntLogEntityServiceImpl
     */
    public IntLogEntityServiceImpl() {
        super("hrdi_intlog");
    }
}
