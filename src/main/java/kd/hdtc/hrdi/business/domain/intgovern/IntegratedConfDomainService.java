package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 集成配置
 */
public interface IntegratedConfDomainService  {

    /**
     * 根据id获取配置
     *
     * @param id id
     * @return 配置对象
     */
    DynamicObject queryConf(Object id);

    /**
     * 根据实体编码获取配置
     *
     * @param entityNumbers entityNumbers
     * @return 实体编码-配置对象
     */
    Map<String, DynamicObject> queryConf(Set<String> entityNumbers);

}
