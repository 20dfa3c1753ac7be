/*
 * Binds the shared base entity service to the hrdi_apilinkconfig entity, so inherited query and
 * save calls act on that entity.
 */
package kd.hdtc.hrdi.business.domain.apilink.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.apilink.entity.IAPILinkConfigEntityService;

/**
 * 开放协同链接配置服务实现类
 */
public class APILinkConfigEntityServiceImpl extends AbstractBaseEntityService implements IAPILinkConfigEntityService {

    public APILinkConfigEntityServiceImpl() {
        super("hrdi_apilinkconfig");
    }

}
