/*
 * Binds the inherited base entity-service queries and saves to the hrdi_midmodifylog entity; the
 * class adds no behaviour of its own beyond that binding.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidModifyLogEntityService;

/**
 * @ClassName:MidModifyLogEntityServiceImpl
 * @description: 缓存表修改日志实体域服务实现类
 */
public class MidModifyLogEntityServiceImpl extends AbstractBaseEntityService implements IMidModifyLogEntityService {

    public MidModifyLogEntityServiceImpl() {
        super("hrdi_midmodifylog");
    }
}
