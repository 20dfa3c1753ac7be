package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 实体元数据服务接口类
 * 
 *
 */
public interface IBosEntityObjectEntityService extends IBaseEntityService {
}
