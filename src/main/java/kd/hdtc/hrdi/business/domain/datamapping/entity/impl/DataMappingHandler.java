/*
 * Bundles the three things the factory hands out for one mapping kind: the mapping entity service,
 * the mid-table converter and the entity number that mapping rows are written to. Its fields are
 * set only in the constructor and have no setters, so a handler never changes after it is built.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.IHRICMidTableCovert;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;

/**
 * 数据映射关系处理器
 *
 */
public class DataMappingHandler {
    /**
     * 数据映射关系实体业务服务
     */
    private IDataMappingEntityService iDataMappingEntityService;

    /**
     * 中间表-实体交互转换器
     */
    private IHRICMidTableCovert ihricMidTableCovert;

    /**
     * 数据落库实体标识
     */
    private String idMappingEntityNumber;

    /**
     * The arguments are stored as given, so a null argument is returned unchanged by its getter.
     */
    public DataMappingHandler(IDataMappingEntityService iDataMappingEntityService, IHRICMidTableCovert ihricMidTableCovert, String idMappingEntityNumber) {
        this.iDataMappingEntityService = iDataMappingEntityService;
        this.ihricMidTableCovert = ihricMidTableCovert;
        this.idMappingEntityNumber = idMappingEntityNumber;
    }

    public IDataMappingEntityService getiDataMappingEntityService() {
        return iDataMappingEntityService;
    }

    public IHRICMidTableCovert getIhricMidTableCovert() {
        return ihricMidTableCovert;
    }

    public String getIdMappingEntityNumber() {
        return idMappingEntityNumber;
    }
}
