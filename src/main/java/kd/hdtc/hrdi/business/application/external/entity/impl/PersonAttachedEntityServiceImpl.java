/*
 * Forwards batch save and delete requests for person attached data to the remote hrpi service
 * IHRPIPersonGenericService. The caller's parameter map is passed unchanged and the service's
 * result map is returned.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.application.external.entity.IPersonAttachedEntityService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 描述：人员附属信息服务接口实现类
 */
public class PersonAttachedEntityServiceImpl implements IPersonAttachedEntityService {

    private static final Log LOG = LogFactory.getLog(PersonAttachedEntityServiceImpl.class);

    @Override
    public Map<String, Object> saveBatch(Map<String, Object> saveParam) {
        // The unchecked cast expects the remote call to return a Map; any other type fails with
        // ClassCastException here.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService", "saveBatch", new Object[]{saveParam});
    }

    @Override
    public Map<String, Object> deleteBatch(Map<String, Object> deleteParam) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService", "deleteBatch", new Object[]{deleteParam});
    }
}
