package kd.hdtc.hrdi.business.domain.adaptor.basedata.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>描述:
 * - 基础资料校验器，对dataMap进行校验
 */
public interface IBaseDataValidator {
    /**
     * 校验
     *
     * @param dynMap 一批基础资料数据, key: 数据库里已经存在的基础资料动态Obj，value：要同步的内容
     * @param uniqueField
     * @return 结果。如果为空，则说明校验通过
     */
    Map<String, String> validate(Map<DynamicObject, Map<String, Object>> dynMap, String uniqueField);
}
