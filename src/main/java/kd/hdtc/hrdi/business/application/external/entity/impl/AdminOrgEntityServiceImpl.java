/*
 * Forwards administrative-organization writes to the "haos" service. Each method passes its
 * arguments unchanged to one method of IHAOSBatchAdminOrgOperateService through
 * HRMServiceHelper.invokeHRMPService and returns the reply cast to a map. The base class is bound
 * to the haos_adminorgdetail entity, so the inherited query helpers read that entity, while every
 * write here goes through the remote service. Nothing is kept between calls, so the methods can be
 * called in any order.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IAdminOrgEntityService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 行政组织服务类接口实现
 * 
 *
 */
public class AdminOrgEntityServiceImpl extends AbstractBaseEntityService implements IAdminOrgEntityService {
    private static final Log LOG = LogFactory.getLog(AdminOrgEntityServiceImpl.class);

    public AdminOrgEntityServiceImpl() {
        super("haos_adminorgdetail");
    }

    @Override
    public Map<String, Object> addNewAdminOrg(ArrayList<DynamicObject> dynObjList) {
        // Adding calls the remote addNewWithEnableStatus method rather than a plain add. The cast
        // is unchecked, so a reply that is not a Map fails here with ClassCastException.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "addNewWithEnableStatus",
            new Object[] {dynObjList});
    }

    @Override
    public Map<String, Object> enableAdminOrg(List<Long> idList, Long buId, Date effectDate) {
        // The array order {idList, buId, effectDate} must match the remote enable signature,
        // because the arguments are matched by position and reordering them would break the call.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "enable",
            new Object[] {idList, buId, effectDate});
    }

    @Override
    public Map<String, Object> disableAdminOrg(List<Long> idList, Long buId, Date effectDate) {
        // This uses the same positional argument order as enable, so both stay in step with the
        // remote service.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "disable",
            new Object[] {idList, buId, effectDate});
    }

    @Override
    public Map<String, Object> changeAdminOrg(ArrayList<DynamicObject> dynObjList) {
        // The whole list is wrapped as one array element, so the remote change method receives it
        // as a single argument rather than one argument per object.
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "change", new Object[] {dynObjList});
    }

    @Override
    public Map<String, Object> changeWithEnableStatus(ArrayList<DynamicObject> dynObjList) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "changeWithEnableStatus",
            new Object[] {dynObjList});
    }

    @Override
    public Map<String, Object> changeParentAdminOrg(ArrayList<DynamicObject> dynObjList) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "changeParent", new Object[] {dynObjList});
    }

    @Override
    public Map<String, Object> changeParentWithEnableStatus(ArrayList<DynamicObject> dynObjList) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("haos",
            "IHAOSBatchAdminOrgOperateService", "changeParentWithEnableStatus",
            new Object[] {dynObjList});
    }
}
