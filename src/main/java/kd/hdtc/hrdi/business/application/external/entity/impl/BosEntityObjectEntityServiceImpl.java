/*
 * Entity service bound to the bos_entityobject entity. It adds no methods of its own, so all of
 * its behaviour comes from the inherited base-class helpers.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IBosEntityObjectEntityService;

/**
 * 实体元数据服务接口类实现
 * 
 *
 */
public class BosEntityObjectEntityServiceImpl extends AbstractBaseEntityService
    implements IBosEntityObjectEntityService {
    public BosEntityObjectEntityServiceImpl() {
        super("bos_entityobject");
    }
}
