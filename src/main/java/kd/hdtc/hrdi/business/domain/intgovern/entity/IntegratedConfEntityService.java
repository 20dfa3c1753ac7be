/*
 * Entity service contract that maps each given entity code to its configured entity type string,
 * keyed by entity code.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IntegratedConfEntityService extends IBaseEntityService {

    /**
     * 查询实体类型
     *
     * @param entityNumberSet 实体编码列表
     * @return Map<String, String> entityNumber--entityType
     */
    Map<String, String> queryEntityTypeByEntityNumberList(Set<String> entityNumberSet);

}
