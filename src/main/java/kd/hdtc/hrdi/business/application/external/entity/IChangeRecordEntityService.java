package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 变更记录服务类接口
 * 
 *
 */
public interface IChangeRecordEntityService extends IBaseEntityService {
}
