package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务事件模型服务类接口
 * 
 *
 */
public interface IBusinessEventModelEntityService extends IBaseEntityService {
}
