package kd.hdtc.hrdi.business.domain.blacklist;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程使用的黑名单领域服务接口
 */
public interface IBizFieldBlackListDomainService {

    /**
     * 查询指定实体的字段黑名单
     *
     * @param entityNumberList 实体number集合
     * @return 字段黑名单
     */
    Map<String, Set<String>> getBizFieldBlackLit(List<String> entityNumberList);
}
