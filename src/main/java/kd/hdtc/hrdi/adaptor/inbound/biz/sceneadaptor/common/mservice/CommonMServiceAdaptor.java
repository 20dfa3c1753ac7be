package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.common.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.hdtc.hrdi.adaptor.api.IBizSyncSceneAdaptor;

/**
 * Write type 2: hands the business objects to a service. A scene whose rule entry names a class
 * ({@link IBizSyncSceneAdaptor}) uses it; otherwise the add and update scenes call the micro-service the scene rule
 * names (appid, servicename, method) with the objects. Either answers error texts by object id (null: none).
 */
public class CommonMServiceAdaptor extends AbstractSceneAdaptor {
    private final IIntSceneRuleDomainService sceneRuleDomainService =
        ServiceFactory.getService(IIntSceneRuleDomainService.class);

    @Override
    @SuppressWarnings("unchecked")
    public void sync() {
        // The rule is looked up once and shared by every scene of the page.
        DynamicObject rule = sceneRuleDomainService.getEnabledSceneRule(entityNumber());
        Map<String, String> classes = new HashMap<>();
        // Keyed by scene type code ("1" add, "2" update, "3" delete); a repeated scene type keeps
        // the last entry's class.
        rule.getDynamicObjectCollection("ruleentry")
            .forEach(e -> classes.put(e.getString("scenetype"), e.getString("classpath")));
        byScene().forEach((scene, rows) -> {
            DynamicObject[] objs = objects(rows);
            String className = classes.get(scene.getSceneType());
            Map<String, String> errors;
            // A class named for the scene is used before anything else, the delete scene included.
            if (StringUtils.isNotEmpty(className)) {
                // A new instance is created for each scene group.
                errors = TypesContainer.<IBizSyncSceneAdaptor>createInstance(className).sync(objs);
            } else if (scene == IntSceneEnum.DELETE) {
                errors = new HashMap<>();
                errors.put(ALL_FAILED, "no service for the delete scene of " + entityNumber());
            } else {
                LOG.info("CommonMServiceAdaptor cloud={}, app={}, service={}, method={}", rule.getString("cloudid"),
                    rule.getString("appid"), rule.getString("servicename"), rule.getString("method"));
                // The objects travel as one argument; the answer is taken as the error map, where
                // null means every row succeeded.
                errors = (Map<String, String>) HRMServiceHelper.invokeHRMPService(rule.getString("appid"),
                    rule.getString("servicename"), rule.getString("method"), new Object[] {objs});
            }
            settle(rows, errors);
        });
    }
}
