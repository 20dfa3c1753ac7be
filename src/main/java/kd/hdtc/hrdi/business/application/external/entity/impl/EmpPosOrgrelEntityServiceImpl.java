/*
 * Bound to hrpi_empposorgrel for inherited queries. Its two methods forward their argument
 * unchanged to saveEmpOrgrels and discardEmpExp of the "hrpi" IHRPIApplyService via
 * HRMServiceHelper, then return the reply cast to a map.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IEmpPosOrgrelEntityService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 任职经历服务类接口实现
 * 
 *
 */
public class EmpPosOrgrelEntityServiceImpl extends AbstractBaseEntityService implements IEmpPosOrgrelEntityService {
    private static final Log LOG = LogFactory.getLog(EmpPosOrgrelEntityServiceImpl.class);

    public EmpPosOrgrelEntityServiceImpl() {
        super("hrpi_empposorgrel");
    }

    @Override
    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList) {
        // The list is wrapped as the single element of the argument array, so the remote method
        // receives it as one parameter.
        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIApplyService", "saveEmpOrgrels",
            new Object[] {empOrgrelsParamList});
        return result;
    }

    @Override
    public Map<String, Object> discardEmpExp(Map<String, Object> discardEmpParam) {

        // The parameter map is passed as the only argument and the reply is returned unchanged, so
        // any error reporting lies in the returned map.
        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIApplyService", "discardEmpExp",
            new Object[] {discardEmpParam});
        return result;
    }

}
