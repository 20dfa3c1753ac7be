package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 中间表业务数据校验
 */
public interface IMidTableDataValidator {

    /**
     * 中间表业务数据校验
     *
     * @param dynMap
     *            中间表业务数据组,key为业务数据动态对象，value为中间表数据动态对象列表
     * @return 校验未通过的数据信息, key为中间表数据id，value为异常信息
     */
    Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap);
}
