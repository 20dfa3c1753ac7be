package kd.hdtc.hrdi.business.domain.adaptor.handle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;

/**
 * description: 中间表处理接口
 */
public interface IMidHandle {

    /**
     * 中间表数据转换成业务数据
     *
     * @param midObjs 中间表数据
     * @return 业务实体数据以及子id与父id映射集合
     */
    Map<String, Object> handleData(DynamicObject[] midObjs);

    /**
     * 中间表数据转换成业务数据
     *
     * @param midObjs 中间表数据
     * @param midTableConfig 中间表配置
     * @return 业务实体数据以及子id与父id映射集合
     */
    Map<String, Object> handleData(DynamicObject[] midObjs, MidTableConfig midTableConfig);
}
