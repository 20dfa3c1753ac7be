package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * isc数据库连接服务类接口
 *
 *
 */
public interface IIscDatabaseLinkEntityService extends IBaseEntityService {
}
