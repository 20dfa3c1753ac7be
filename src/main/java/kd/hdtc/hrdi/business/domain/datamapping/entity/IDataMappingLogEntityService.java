package kd.hdtc.hrdi.business.domain.datamapping.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 人力中间库数据映射关系表日志服务抽象接口
 *
 */
public interface IDataMappingLogEntityService extends IBaseEntityService {
}
