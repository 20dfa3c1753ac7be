package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.common.op;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;

/**
 * Write type 1: writes the business objects through the entity's own operations. The operation of each scene
 * (add, update, delete) is the one the entity's scene rule names ("save" / "delete" when it names none).
 */
public class CommonOpAdaptor extends AbstractSceneAdaptor {
    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    private final IIntSceneRuleDomainService sceneRuleDomainService =
        ServiceFactory.getService(IIntSceneRuleDomainService.class);

    @Override
    public void sync() {
        // Read once, so all scenes of the page share one rule lookup.
        Map<String, String> operations = operations();
        byScene().forEach((scene, rows) -> {
            String op = operations.get(scene.getSceneType());
            // A missing or empty operation falls back: delete for the delete scene, save for both
            // add and update.
            if (StringUtils.isEmpty(op)) {
                op = scene == IntSceneEnum.DELETE ? "delete" : "save";
            }
            DynamicObject[] objs = objects(rows);
            LOG.info("CommonOpAdaptor entity={}, op={}, count={}", entityNumber(), op, objs.length);
            // The operation's answer is the error map keyed by object id that settle reads.
            settle(rows, commonDomainService.commonCallOp(op, entityNumber(), Arrays.asList(objs)));
        });
    }

    /** Scene type to operation key, from the entity's enabled scene rule. */
    private Map<String, String> operations() {
        Map<String, String> operations = new HashMap<>();
        DynamicObject rule = sceneRuleDomainService.getEnabledSceneRule(entityNumber());
        // Without an enabled rule the map stays empty and every scene uses the fallback operation.
        if (rule != null) {
            rule.getDynamicObjectCollection("ruleentry")
                .forEach(e -> operations.put(e.getString("scenetype"), e.getString("operate")));
        }
        return operations;
    }
}
