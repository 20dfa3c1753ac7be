package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * isc变更记录schema服务类接口
 *
 *
 */
public interface IIscSchemaEntityService extends IBaseEntityService {
}
