package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 应用定义服务类接口
 * 
 *
 */
public interface IBizAppEntityService extends IBaseEntityService {

    /**
     * 根据云ID列表查询应用Id列表
     *
     * @param cloudIdList
     * @return
     */
    List<String> getHrAppIdsWithoutHDTC(List<String> cloudIdList);

    /**
     * 获取应用dynamicObject数据列表
     *
     * @param hrAppIds
     * @param cloudIdList 云ID列表
     * @return
     */
    DynamicObject[] getHrAppDynList(List<String> hrAppIds, List<String> cloudIdList);
}
