package kd.hdtc.hrdi.business.domain.middle.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @ClassName:IMidModifyLogEntityService
 * @description: 缓存表修改日志实体域服务接口
 */
public interface IMidModifyLogEntityService extends IBaseEntityService {
}
