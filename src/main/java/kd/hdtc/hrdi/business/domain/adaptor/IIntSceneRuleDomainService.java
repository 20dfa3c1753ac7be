package kd.hdtc.hrdi.business.domain.adaptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 接口场景规则服务
 *
 */
public interface IIntSceneRuleDomainService {

    /**
     * 通用规则获取
     * @param entityNumbers 需要的实体
     * @param ruleIdList 需要的规则
     * @return 生效的规则
     */
    DynamicObject [] getEnabledSceneRule(Set<String> entityNumbers, List<Long> ruleIdList);

    /**
     * 获取映射
     * 
     * @param entityNumbers 实体标识
     * @return 映射
     */
    Map<String,String> getPresetSceneRuleFields(Set<String> entityNumbers);

    /**
     *  判断是否存在接口场景
     * @param entityNumber 接口
     * @param scene 场景
     * @return 是否存在
     */
    Boolean isExistIntScene(String entityNumber, String scene);

    /**
     * 获取生效的规则
     * @param entityNumber 实体
     * @return 规则
     */
    DynamicObject getEnabledSceneRule(String entityNumber);


}
