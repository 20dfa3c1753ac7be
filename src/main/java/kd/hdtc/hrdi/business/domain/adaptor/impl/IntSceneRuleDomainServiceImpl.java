/*
 * Queries integration scene rules through IIntSceneRuleEntityService, and every query is limited
 * to enabled rules by QFilterConstants.Q_ENABLE. Results are filtered by business entity, and some
 * methods also require the preset flag. The methods return a rule array, a map from entity id to
 * reference field, an existence flag, or a single rule with its entry rows.
 */
package kd.hdtc.hrdi.business.domain.adaptor.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.entity.IIntSceneRuleEntityService;

/**
 * 业务一致性实现类
 */
public class IntSceneRuleDomainServiceImpl implements IIntSceneRuleDomainService {
    
    private final IIntSceneRuleEntityService sceneRuleEntityService = ServiceFactory.getService(IIntSceneRuleEntityService.class);

    /**
     * Only the "entityobj" field is loaded. Rules whose id is in ids are excluded; when ids is
     * empty, no exclusion is added.
     */
    @Override
    public DynamicObject[] getEnabledSceneRule(Set<String> entityIds, List<Long> ids) {
        QFilter entityFilter = new QFilter("entityobj", "in", entityIds);
        if (!CollectionUtils.isEmpty(ids)) {
            entityFilter.and(new QFilter("id", "not in", ids));
        }
        return sceneRuleEntityService.query("entityobj", new QFilter[] {QFilterConstants.Q_ENABLE, entityFilter});
    }

    @Override
    public Map<String, String> getPresetSceneRuleFields(Set<String> entityIds) {
        QFilter entityFilter = new QFilter("entityobj", "in", entityIds);
        // Unlike getEnabledSceneRule, this query also requires the preset flag.
        DynamicObject[] sceneRules = sceneRuleEntityService.query("entityobj,referencefield", new QFilter[] {QFilterConstants.Q_ENABLE, entityFilter, QFilterConstants.Q_PRESET});
        Map<String, String> sceneRuleFieldMap = new HashMap<>(16);
        // The map holds one entry per entity id. If several preset rules share an entity, the rule
        // that comes later in the query result overwrites the earlier one.
        Arrays.stream(sceneRules).forEach(sceneRule -> {
            sceneRuleFieldMap.put(sceneRule.getString("entityobj.id"), sceneRule.getString("referencefield"));
        });
        return sceneRuleFieldMap;

    }


    @Override
    public Boolean isExistIntScene(String entityId, String field) {
        QFilter entityFilter = new QFilter("entityobj", "=", entityId);
        entityFilter.and(QFilterConstants.Q_PRESET);
        entityFilter.and(QFilterConstants.Q_ENABLE);
        // Substring match: field "dept" also matches a reference field holding "deptgroup". Any %
        // or _ in field acts as a LIKE wildcard.
        entityFilter.and(new QFilter("referencefield", "like", "%" + field + "%"));
        return sceneRuleEntityService.isExists(entityFilter);
    }

    /**
     * Applies no preset filter and returns one enabled rule for the entity, including its
     * ruleentry rows with scene type, class path and operation.
     */
    @Override
    public DynamicObject getEnabledSceneRule(String entityId) {
        QFilter entityFilter = new QFilter("entityobj", "=", entityId);
        String selectFileds = "number,name,entityobj,referencefield,writetype,cloudid,appid,servicename,method,ruleentry.scenetype,ruleentry.classpath,ruleentry.operate";
        return sceneRuleEntityService.queryOne(selectFileds, new QFilter[] {QFilterConstants.Q_ENABLE, entityFilter});
    }

}
