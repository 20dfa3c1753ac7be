package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.personattached;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.application.external.entity.IPersonAttachedEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;

/**
 * Write type 0 for a person's attached data (any person-attached hrpi_* entity), through the person application's
 * generic service: rows are saved as field maps ({entity: [maps]}, references by id), deleted rows deleted by id.
 */
public class PersonAttachedAdaptor extends AbstractSceneAdaptor {
    private final IPersonAttachedEntityService attachedService =
        ServiceFactory.getService(IPersonAttachedEntityService.class);

    @Override
    public void sync() {
        byScene().forEach((scene, rows) -> {
            // Called for every scene so the extensions see deleted rows too.
            DynamicObject[] objs = objects(rows);
            if (scene == IntSceneEnum.DELETE) {
                // Deleted by object id, under the entity number.
                settleResult(rows, attachedService.deleteBatch(param(ids(rows))));
            } else {
                List<Map<String, Object>> maps = Stream.of(objs)
                    .map(o -> DynamicObjectUtils.convertDynamicObjectToSimpleValueMap(o, "id"))
                    .collect(Collectors.toList());
                // Add and update both go to saveBatch; the scene is not passed to the service.
                settleResult(rows, attachedService.saveBatch(param(maps)));
            }
        });
    }

    private Map<String, Object> param(Object list) {
        // One entity per call: the page's own entity number is the only key.
        return Collections.singletonMap(entityNumber(), list);
    }
}
