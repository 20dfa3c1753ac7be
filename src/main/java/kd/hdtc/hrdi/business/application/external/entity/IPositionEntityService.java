package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 职位服务接口
 * 
 *
 */
public interface IPositionEntityService extends IBaseEntityService {
    /**
     * 新增职位
     *
     * @param addPositionDynList
     * @return
     */
    Map<String, Object> addNewPosition(List<DynamicObject> addPositionDynList);

    /**
     * 变更职位信息
     *
     * @param changePositionDynList
     * @return
     */
    Map<String, Object> changePosition(List<DynamicObject> changePositionDynList);

    /**
     * 启用职位
     *
     * @param positionIds
     * @return
     */
    Map<String, Object> enablePositon(List<Long> positionIds);

    /**
     * 禁用职位
     *
     * @param positionIds
     * @return
     */
    Map<String, Object> disablePosition(List<Long> positionIds);
}
