package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * isc数据复制触发器服务类接口
 *
 *
 */
public interface IIscCopyTriggerEntityService extends IBaseEntityService {
}
