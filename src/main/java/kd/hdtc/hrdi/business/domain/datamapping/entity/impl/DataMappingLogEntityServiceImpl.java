/*
 * Binds the base entity service to the "hrdi_datamappinglog" entity and adds no methods of its
 * own.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingLogEntityService;

/**
 * 人力中间库数据映射关系表日志服务实现
 *
 */
public class DataMappingLogEntityServiceImpl extends AbstractBaseEntityService implements IDataMappingLogEntityService {
    public DataMappingLogEntityServiceImpl() {
        super("hrdi_datamappinglog");
    }
}
