/*
 * Sends position changes to remote hbpm services and returns each reply cast to a map.
 * addNewPosition and changePosition pass position objects to IIntegrationPositionService.
 * enablePositon and disablePosition pass plain id lists to IPositionAPIService. No method checks
 * its input or the reply, so empty lists and failures are left to the remote side.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IPositionEntityService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 组织模型_岗位API ServiceImpl
 *
 */
public class PositionEntityServiceImpl extends AbstractBaseEntityService
        implements IPositionEntityService {

    public PositionEntityServiceImpl() {
        // Binds the inherited base service to hbpm_position_api; no method here uses the inherited
        // query helpers.
        super("hbpm_position_api");
    }

    @Override
    public Map<String, Object> addNewPosition(List<DynamicObject> dynObjList) {

        // Creation maps to the remote savePosition operation, not to a method named add.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm",
                "IIntegrationPositionService", "savePosition", new Object[]{dynObjList});
    }

    @Override
    public Map<String, Object> changePosition(List<DynamicObject> dynObjList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm",
                "IIntegrationPositionService", "changePosition", new Object[]{dynObjList});
    }

    /**
     * Enabling uses a different remote service from creation and takes ids rather than position
     * objects.
     */
    @Override
    public Map<String, Object> enablePositon(List<Long> idList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm",
                "IPositionAPIService", "enablePosition", new Object[]{idList});
    }

    @Override
    public Map<String, Object> disablePosition(List<Long> idList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm",
                "IPositionAPIService", "disablePosition", new Object[]{idList});
    }
}
