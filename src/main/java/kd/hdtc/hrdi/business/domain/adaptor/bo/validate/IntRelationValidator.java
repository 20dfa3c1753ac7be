/*
 * Fails every intermediate-table row when the business entity has no enabled HR integration
 * relation. The relation is queried with the entity name from the first business record and the
 * argument "1"; if any relation is found, nothing is reported. The check is all-or-nothing across
 * the whole map and does not look at any row's own values.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;

/**
 * HR集成关系存在性校验
 */
public class IntRelationValidator implements IMidTableDataValidator {

    private final IIntRelationDomainService iIntRelationDomainService =
        ServiceFactory.getService(IIntRelationDomainService.class);
    private final String INT_RELATION_EXISTS_ERROR =
        ResManager.loadKDString("需要配置来源系统对应的启用的HR集成关系。", "IntRelationValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // get(0) needs at least one business record; an empty map throws
        // IndexOutOfBoundsException.
        List<DynamicObject> bizDynList = new ArrayList<>(dynMap.keySet());
        // 业务实体 number
        String entityNumber = bizDynList.get(0).getDataEntityType().getName();

        // 查询启用的集成关系
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableData(entityNumber, "1", null);
        // 返回结果
        Map<Long, String> resultMap = new HashMap<>(16);

        // 不存在启用的集成关系配置记录时，所有中间表数据均校验不通过
        if (ArrayUtils.isEmpty(intRelations)) {
            dynMap.forEach((bizDyn, midDynList) -> {
                midDynList.forEach(midDyn -> {
                    resultMap.put(midDyn.getLong("id"), INT_RELATION_EXISTS_ERROR);
                });
            });
        }

        return resultMap;
    }
}
