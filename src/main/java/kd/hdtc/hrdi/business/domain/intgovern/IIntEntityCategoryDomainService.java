package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

/**
 * Both overloads resolve an entity number to a BizCategoryEnum; the set form returns one entry per
 * resolved entity number.
 */
public interface IIntEntityCategoryDomainService {

    /**
     * 根据实体编码获取业务域
     *
     * @param entityNumber 实体编码
     * @return 业务类别枚举
     */
    BizCategoryEnum getCategoryByEntityNumber(String entityNumber);

    /**
     * 根据实体编码列表获取业务域
     *
     * @param entityNumberSet 实体编码列表
     * @return 实体编码-业务类别枚举
     */
    Map<String, BizCategoryEnum> getCategoryByEntityNumber(Set<String> entityNumberSet);
}
