/*
 * Maps entity numbers to business categories. The integrated configuration is queried once for the
 * category code of each number, and each code is turned into a BizCategoryEnum. Any number without
 * a known category falls back to PERSON_ATTACHED. The single-number method wraps its argument in a
 * one-element set and delegates to the set method, so both paths share the same fallback.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IntegratedConfEntityService;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

public class IntEntityCategoryDomainServiceImpl implements IIntEntityCategoryDomainService {
    private final IntegratedConfEntityService integratedConfEntityService = ServiceFactory.getService(IntegratedConfEntityService.class);

    @Override
    public BizCategoryEnum getCategoryByEntityNumber(String entityNumber) {
        // The size hint is one because exactly one number goes in. The set method always puts a
        // non-null value for every input number, so the get below never returns null.
        Set<String> entityNumberList = Sets.newHashSetWithExpectedSize(1);
        entityNumberList.add(entityNumber);

        Map<String, BizCategoryEnum> entityCategoryMap = getCategoryByEntityNumber(entityNumberList);
        return entityCategoryMap.get(entityNumber);
    }

    @Override
    public Map<String, BizCategoryEnum> getCategoryByEntityNumber(Set<String> entityNumberSet) {
        Map<String, String> entityCategoryMap = integratedConfEntityService.queryEntityTypeByEntityNumberList(entityNumberSet);

        Map<String, BizCategoryEnum> resultMap = Maps.newHashMapWithExpectedSize(entityNumberSet.size());
        // Every number in the input set gets an entry, even when the configuration query returned
        // no code for it, so callers can look up any number they passed.
        entityNumberSet.forEach(entityNumber -> {
            String category = entityCategoryMap.get(entityNumber);
            BizCategoryEnum categoryEnum = BizCategoryEnum.getCategoryByCode(category);
            // 为避免NPE，直接赋值未配置集成时的枚举值，直接按人员附属来处理
            resultMap.put(entityNumber, categoryEnum == null ? BizCategoryEnum.PERSON_ATTACHED : categoryEnum);
        });
        return resultMap;
    }
}
