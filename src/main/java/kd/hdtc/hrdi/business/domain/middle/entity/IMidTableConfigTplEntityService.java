package kd.hdtc.hrdi.business.domain.middle.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * @ClassName:IMidTableConfigTplEntityService
 * @description: 缓存表模板配置实体域服务接口
 */
public interface IMidTableConfigTplEntityService extends IBaseEntityService {

    /**
     * 获取缓存表模板配置实体
     *
     * @return 缓存表模板配置实体
     */
    DynamicObject[] queryMidTableTplPresetData();

    /**
     * 获取配置了预置缓存表实体
     *
     * @return 配置了预置缓存表实体
     */
    List<String> queryMidTableTplPresetEntity();
}
