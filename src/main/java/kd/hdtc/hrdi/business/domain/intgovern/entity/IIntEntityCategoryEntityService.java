package kd.hdtc.hrdi.business.domain.intgovern.entity;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * Category values are returned as raw strings here; the domain service maps them to
 * BizCategoryEnum.
 */
public interface IIntEntityCategoryEntityService extends IBaseEntityService {

    /**
     * 查询业务类别
     *
     * @param entityNumberSet 实体列表
     * @return Map<String, String> entityNumber--bizCategory
     */
    Map<String, String> queryBizCategoryByEntityNumberList(Set<String> entityNumberSet);

    /**
     * 查询业务类别
     *
     * @param entityNumber 实体编码
     * @return biz
     */
    String queryBizCategoryByEntityNumber(String entityNumber);
}
