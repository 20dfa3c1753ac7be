package kd.hdtc.hrdi.business.domain.monitor.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 获取接口预警日志
 *
 */
public interface IIntWarnLogEntityService extends IBaseEntityService {

}
