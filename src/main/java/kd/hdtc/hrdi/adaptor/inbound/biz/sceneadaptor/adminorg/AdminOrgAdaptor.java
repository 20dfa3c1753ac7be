package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.adminorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.application.external.entity.IAdminOrgEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/**
 * Write type 0 for admin orgs (haos_adminorgdetail), through the admin-org application: new orgs are added and
 * enabled, stored ones changed (their other fields kept) and enabled, deleted ones disabled from today.
 */
public class AdminOrgAdaptor extends AbstractSceneAdaptor {
    private final IAdminOrgEntityService adminOrgService = ServiceFactory.getService(IAdminOrgEntityService.class);

    @Override
    public void sync() {
        byScene().forEach((scene, rows) -> {
            switch (scene) {
                case ADD:
                    // Handed a modifiable ArrayList, not the fixed-size Arrays.asList view.
                    settleResult(rows, adminOrgService.addNewAdminOrg(new ArrayList<>(Arrays.asList(objects(rows)))));
                    break;
                case UPDATE:
                    settleResult(rows, adminOrgService.changeWithEnableStatus(new ArrayList<>(merged(rows))));
                    break;
                default:
                    // Called only so the before-sync extensions see the rows; the disable goes by
                    // id.
                    objects(rows);
                    // Disabled with effect from the current date; the second argument is left
                    // null.
                    settleResult(rows, adminOrgService.disableAdminOrg(ids(rows), null, new Date()));
            }
        });
    }
}
