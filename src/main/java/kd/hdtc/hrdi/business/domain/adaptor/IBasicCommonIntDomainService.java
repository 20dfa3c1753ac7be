package kd.hdtc.hrdi.business.domain.adaptor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通用集成服务
 *
 */
public interface IBasicCommonIntDomainService {

    /**
     * 基础数据接口对接服务
     * @param dataObj 接收数据
     * @param entityNumber 实体标识
     * @param fieldList 字段集合
     * @param syncType 操作类型
     * @return 处理结果
     */
    String  basicOutIntHandle(DynamicObject dataObj, String entityNumber, List<String> fieldList, String syncType);
}
