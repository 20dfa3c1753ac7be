/*
 * Builds a field blacklist for each requested entity by merging the global list from the base
 * config value int.field.global.blacklist with that entity's own comma-separated fieldselect
 * entry. One query loads the records for all requested entities, and every requested entity gets
 * its own set in the result, even when it has no record.
 */
package kd.hdtc.hrdi.business.domain.blacklist.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.blacklist.IBizFieldBlackListDomainService;
import kd.hdtc.hrdi.business.domain.blacklist.entity.IBizFieldBlackListEntityService;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;

/**
 * 流程使用的黑名单领域服务实现类
 */
public class BizFieldBlackListDomainServiceImpl implements IBizFieldBlackListDomainService {

    private final IBizFieldBlackListEntityService entityService = ServiceFactory.getService(IBizFieldBlackListEntityService.class);
    private final IHRDIBaseConfigDomainService configDomainService = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);


    /**
     * 查询指定实体的字段黑名单
     *
     * @param entityList 实体number集合
     * @return 字段黑名单
     */
    @Override
    public Map<String, Set<String>> getBizFieldBlackLit(List<String> entityList) {
        // 1.查询实体的字段黑名单
        QFilter filter = new QFilter("entityobj", "in", entityList);
        DynamicObject[] query = entityService.query("entityobj,fieldselect", new QFilter[]{filter});
        // Keyed by entityobj.id, while the lookups below use the strings passed in;
        // Collectors.toMap throws IllegalStateException if two records have the same entityobj.
        Map<String, String> entityBlackMap = Arrays.stream(query)
                .collect(Collectors.toMap(dyn -> dyn.getString("entityobj.id"), dyn -> dyn.getString("fieldselect")));

        // 2.结果处理
        Map<String, Set<String>> resultMap = Maps.newHashMapWithExpectedSize(entityList.size());
        Set<String> globalBlackListSet = getGlobalFieldBlackList();
        // Each entity starts from a copy of the global set, so adding its own fields never leaks
        // into another entity's result. Example: global a,b and entity field c gives {a,b,c}; an
        // entity with no record gets {a,b}.
        entityList.forEach(entity -> {
            // 2.1本次循环所有对象的实体黑名单
            Set<String> blackListSet = new HashSet<>(globalBlackListSet);

            // 2.2添加其它的特定字段
            String blackField = entityBlackMap.get(entity);
            if (StringUtils.isNotEmpty(blackField)) {
                // Split values are added as they are, without trimming, so "a, b" yields "a" and "
                // b".
                String[] split = blackField.split(",");
                blackListSet.addAll(Arrays.stream(split).collect(Collectors.toSet()));
            }

            // 2.3返回结果
            resultMap.put(entity, blackListSet);
        });
        return resultMap;
    }

    /**
     * 查询全局字段黑名单
     *
     * @return 集合
     */
    private Set<String> getGlobalFieldBlackList() {
        String blackList = configDomainService.queryBaseConfigValueByNumber("int.field.global.blacklist");
        // A value such as a,b becomes {a,b}; repeated names collapse into one entry in the set.
        String[] split = blackList.split(",");
        return Arrays.stream(split).collect(Collectors.toSet());
    }
}
