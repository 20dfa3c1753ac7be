package kd.hdtc.hrdi.business.domain.blacklist.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务对象字段黑名单实体服务接口
 */
public interface IBizFieldBlackListEntityService extends IBaseEntityService {
}
