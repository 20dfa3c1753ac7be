package kd.hdtc.hrdi.business.domain.queryapi.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @description QueryApiConfig
 */
public interface IQueryApiConfigEntityService extends IBaseEntityService {

    /**
     * 批量改变查询API配置发布状态
     */
    void batchChangePublishStatus(DynamicObject[] dys, boolean publish);

    /**
     * 根据查询API配置编码查询表单
     */
    DynamicObject queryQueryApiConfigByNumber(String queryApiConfigNumber);
}
