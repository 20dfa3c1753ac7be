package kd.hdtc.hrdi.business.application.external.entity;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 元数据实体服务类接口
 * 
 *
 */
public interface IEntityObjectEntityService extends IBaseEntityService {

    /**
     * 根据实体编码查询实体
     * 
     * @param entityNumberList
     * @return
     */
    Map<String, DynamicObject> queryByEntityNumberList(Collection<String> entityNumberList);
}
