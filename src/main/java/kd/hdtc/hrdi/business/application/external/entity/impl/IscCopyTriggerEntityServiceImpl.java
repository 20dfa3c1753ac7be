/*
 * Binds the inherited base entity operations to isc_data_copy_trigger and adds no method, so all
 * behaviour comes from the base class.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IIscCopyTriggerEntityService;

/**
 * 描述：数据复制触发器服务接口实现类
 */
public class IscCopyTriggerEntityServiceImpl extends AbstractBaseEntityService implements IIscCopyTriggerEntityService {
    public IscCopyTriggerEntityServiceImpl() {
        super("isc_data_copy_trigger");
    }
}
