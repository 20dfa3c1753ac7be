/*
 * Binds the shared base entity service to the hrdi_bizfieldblacklist entity, so inherited query
 * calls read the per-entity blacklist records.
 */
package kd.hdtc.hrdi.business.domain.blacklist.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.blacklist.entity.IBizFieldBlackListEntityService;

/**
 * 业务对象字段黑名单实体服务实现类
 */
public class BizFieldBlackListEntityServiceImpl extends AbstractBaseEntityService implements IBizFieldBlackListEntityService {

    public BizFieldBlackListEntityServiceImpl() {
        super("hrdi_bizfieldblacklist");
    }
}
