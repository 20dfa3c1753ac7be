/*
 * Entity service bound to the evt_subscription entity. It declares no methods of its own, so every
 * operation callers use comes from the inherited base-class helpers for that entity.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IBusinessSubscriptionModelEntityService;

/**
 * 业务事件订阅服务类接口实现
 * 
 *
 */
public class BusinessSubscriptionModelEntityServiceImpl extends AbstractBaseEntityService
    implements IBusinessSubscriptionModelEntityService {
    public BusinessSubscriptionModelEntityServiceImpl() {
        super("evt_subscription");
    }
}
