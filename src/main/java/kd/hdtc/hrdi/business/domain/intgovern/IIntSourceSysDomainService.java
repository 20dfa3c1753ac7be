package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 对接源系统
 */
public interface IIntSourceSysDomainService {

    /**
     * 根据id获取对象
     *
     * @param id 对象id
     * @return 单据对象
     */
    DynamicObject queryById(Long id);

    /**
     * 根据编码获取对象
     *
     * @param number 编码
     * @return 单据对象
     */
    DynamicObject queryByNumber(String number);

    /**
     * 查询对象列表
     *
     * @param numbers 编码列表
     */
    Map<String, DynamicObject> querySourceSysByNumberList(Collection<String> numbers);

    /**
     * 查询对象列表
     */
    Map<String, DynamicObject> querySourceSysByHRICNumber(Map<String, DynamicObject> hricSourceSysMap);
}
