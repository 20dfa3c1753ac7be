package kd.hdtc.hrdi.business.application.external.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * ISC服务流查询接口
 * 
 *
 */
public interface IIscServiceFlowEntityService {
    /**
     * 查询服务流信息
     *
     * @param selectProperties
     * @param qFilters
     * @return
     */
    DynamicObject[] queryServiceFlow(String selectProperties, QFilter[] qFilters);
}
