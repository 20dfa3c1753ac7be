package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * HR-OpenApi 服务类接口
 * 
 *
 */
public interface IOpenApiEntityService extends IBaseEntityService {

    /**
     * 批量保存
     * 
     * @param opApiDynList
     * @return
     */
    boolean opSave(List<DynamicObject> opApiDynList);

    /**
     * 根据number 删除数据
     * 
     * @param numberSet
     */
    void deleteByNumberSet(Set<String> numberSet);
}
