/* Stand-in for the host platform (not part of the product): the position application's enable/disable service on hbpm_position_api. */
package kd.hr.hbp.business.servicehelper.mservice.hbpm;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.mservice.MServiceSupport;

public class IPositionAPIService {

    public Map<String, Object> enablePosition(List<Long> ids) {
        return MServiceSupport.setValues(IIntegrationPositionService.ENTITY, ids, Collections.singletonMap("enable", "1"));
    }

    public Map<String, Object> disablePosition(List<Long> ids) {
        return MServiceSupport.setValues(IIntegrationPositionService.ENTITY, ids, Collections.singletonMap("enable", "0"));
    }
}
