/*
 * Entity service bound to the evt_event entity. It declares no methods of its own, so callers use
 * only the inherited base-class query and save helpers.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IBusinessEventModelEntityService;

/**
 * 业务事件模型服务类接口实现
 * 
 *
 */
public class BusinessEventModelEntityServiceImpl extends AbstractBaseEntityService
    implements IBusinessEventModelEntityService {
    public BusinessEventModelEntityServiceImpl() {
        super("evt_event");
    }
}
