package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.position;

import java.util.Arrays;

import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.application.external.entity.IPositionEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/**
 * Write type 0 for positions (hbpm_position_api), through the position application: new positions are added,
 * stored ones changed (their other fields kept), deleted ones disabled.
 */
public class PositionAdaptor extends AbstractSceneAdaptor {
    private final IPositionEntityService positionService = ServiceFactory.getService(IPositionEntityService.class);

    @Override
    public void sync() {
        byScene().forEach((scene, rows) -> {
            switch (scene) {
                case ADD:
                    settleResult(rows, positionService.addNewPosition(Arrays.asList(objects(rows))));
                    break;
                case UPDATE:
                    // Merged with the stored position so fields the mid table lacks keep their
                    // values.
                    settleResult(rows, positionService.changePosition(merged(rows)));
                    break;
                default:
                    // Called only so the before-sync extensions see the rows.
                    objects(rows);
                    // Disabled by id only.
                    settleResult(rows, positionService.disablePosition(ids(rows)));
            }
        });
    }
}
