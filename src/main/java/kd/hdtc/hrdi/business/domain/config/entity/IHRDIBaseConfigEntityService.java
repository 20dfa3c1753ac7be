package kd.hdtc.hrdi.business.domain.config.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * Entity-level access to the "hrdi_baseconfig" table.
 */
public interface IHRDIBaseConfigEntityService extends IBaseEntityService {
    /**
     * 配置基础表方法，根据编码定位值
     * @param number 编码
     * @return  配置值
     */
    String queryBaseConfigValueByNumber(String number);
}
