/*
 * Binds the inherited base entity operations to isc_database_link and adds no method, so all
 * behaviour comes from the base class.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IIscDatabaseLinkEntityService;

/**
 * 描述：数据库连接服务接口实现类
 */
public class IscDatabaseLinkEntityServiceImpl extends AbstractBaseEntityService implements IIscDatabaseLinkEntityService {

    public IscDatabaseLinkEntityServiceImpl() {
        super("isc_database_link");
    }
}
