package kd.hdtc.hrdi.business.domain.apilink.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 开放协同链接配置服务接口
 */
public interface IAPILinkConfigEntityService extends IBaseEntityService {
}
