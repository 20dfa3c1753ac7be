/* Stand-in for the host platform (not part of the product): the position application's integration service, saving positions into hbpm_position_api. */
package kd.hr.hbp.business.servicehelper.mservice.hbpm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.MServiceSupport;

/**
 * Each position is checked on its own (required fields, unique number, its admin org exists and is enabled; a new
 * one must not exist yet, a changed one must) and saved when valid. New positions are enabled. Result: see
 * MServiceSupport.
 */
public class IIntegrationPositionService {
    public static final String ENTITY = "hbpm_position_api";

    public Map<String, Object> savePosition(List<DynamicObject> positions) {
        return save(positions, true);
    }

    public Map<String, Object> changePosition(List<DynamicObject> positions) {
        return save(positions, false);
    }

    private static Map<String, Object> save(List<DynamicObject> positions, boolean isNew) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : positions) {
            Object id = o.getPkValue();
            boolean found = MServiceSupport.exists(ENTITY, id);
            String error = isNew && found ? "position " + id + " already exists"
                : !isNew && !found ? "position " + id + " does not exist" : MServiceSupport.checkMustInput(o);
            if (error == null) {
                error = MServiceSupport.checkUnique(ENTITY, "number", o);
            }
            DynamicObject org = o.getDynamicObject("adminorg");
            if (error == null && (org == null || !"1".equals(org.getString("enable")))) {
                error = "admin org " + o.get("adminorg_id") + " is missing or disabled";
            }
            if (error == null) {
                if (isNew) {
                    o.set("enable", "1");
                    o.set("status", "C");
                }
                SaveServiceHelper.save(new DynamicObject[] {o});
            }
            rows.add(MServiceSupport.row(o.getPkValue(), o.getString("number"), error));
        }
        return MServiceSupport.result(rows);
    }
}
