package kd.hdtc.hrdi.business.domain.middle.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @ClassName:IMidTableConfigEntityService
 * @description: 缓存表配置实体域服务接口
 */
public interface IMidTableConfigEntityService extends IBaseEntityService {

    /**
     * 根据实体id查询已配置中间表
     *
     * @param queryFields 查询字段
     * @param entityObjIds 实体id
     * @return 已配置中间表信息
     */
    List<DynamicObject> queryMidTableByEntityIds(String queryFields, Set<String> entityObjIds);

    /**
     * 根据实体id查询已配置中间表
     *
     * @param queryFields 查询字段
     * @param entityObjIds 实体id
     * @return entityObjId -> midsTable
     */
    Map<String, DynamicObject> queryMidTablesByEntityIds(String queryFields, Set<String> entityObjIds);

    /**
     * 根据实体id查询已配置预置中间表
     *
     * @param queryFields 查询字段
     * @param entityObjIds 实体id
     * @return 已配置预置中间表信息
     */
    List<DynamicObject> queryPresetMidTableByEntityIds(String queryFields, Set<String> entityObjIds);

    /**
     * 查询中间表生成配置
     *
     * @param idSet 中间表id
     * @return 中间表配置实体
     */
    List<DynamicObject> queryMidTableGenConfig(Set<Long> idSet);

    /**
     * 根据缓存表编码查询对应的实体id
     *
     * @param midTableNumber 缓存表编码
     * @return 实体id
     */
    String queryEntityIdByMidTableNumber(String midTableNumber);

    /**
     * 根据实体另存为的编码查询对应的缓存表编码
     *
     * @param entityObjNumber 实体另存为的编码
     * @return 缓存表编码
     */
    String queryMidTableNumberByEntityObjNumber(String entityObjNumber);

    /**
     * 根据缓存表编码获取缓存表配置
     *
     * @param midTableNumber 缓存表编码
     * @return 缓存表配置
     */
    DynamicObject loadFromCache(String midTableNumber);
}
