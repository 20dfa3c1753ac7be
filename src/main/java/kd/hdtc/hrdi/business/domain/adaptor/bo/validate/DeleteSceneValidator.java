/*
 * Rejects rows marked for deletion when the business entity's enabled scene rule has no
 * delete-scene entry. The entity name comes from the first business record in the map, and that
 * one entity's rule is applied to every group. The map must be non-empty, because iterator.next()
 * throws NoSuchElementException otherwise.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;

/**
 * 删除场景支持校验
 */
public class DeleteSceneValidator implements IMidTableDataValidator {

    private final IIntSceneRuleDomainService sceneRuleDomainService =
        ServiceFactory.getService(IIntSceneRuleDomainService.class);
    private final String DELETE_SCENE_ERROR =
        ResManager.loadKDString("该业务不支持删除场景。", "DeleteSceneValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // 业务实体number
        Iterator<DynamicObject> iterator = dynMap.keySet().iterator();
        String bizNumber = iterator.next().getDataEntityType().getName();

        boolean deleteScene = isDeleteScene(bizNumber);
        // 返回结果
        Map<Long, String> resultMap = new HashMap<>(16);
        // When deletion is supported the result stays empty. Otherwise each row with is_delete set
        // gets the fixed message, and rows without it pass.
        if (!deleteScene) {
            dynMap.forEach((bizDyn, midDynList) -> {
                midDynList.forEach(midDyn -> {
                    if (midDyn.getBoolean("is_delete")) {
                        resultMap.put(midDyn.getLong("id"), DELETE_SCENE_ERROR);
                    }
                });
            });
        }

        return resultMap;

    }

    /**
     * 判断当前业务实体是否是支持删除场景
     *
     */
    private boolean isDeleteScene(String bizNumber) {
        DynamicObject enabledSceneRule = sceneRuleDomainService.getEnabledSceneRule(bizNumber);

        // A missing enabled rule counts as not supporting deletion.
        if (enabledSceneRule != null) {
            DynamicObjectCollection ruleEntry = enabledSceneRule.getDynamicObjectCollection("ruleentry");
            for (DynamicObject rule : ruleEntry) {
                // A single entry whose scene type equals the delete scene type is enough to allow
                // deletion.
                if (IntSceneEnum.DELETE.getSceneType().equals(rule.getString("scenetype"))) {
                 return true;
                }
            }
        }
        return false;
    }
}
