/* Stand-in for the host platform (not part of the product): the admin-org application's batch service, saving orgs into haos_adminorgdetail. */
package kd.hr.hbp.business.servicehelper.mservice.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.MServiceSupport;

/**
 * Each org is checked on its own (required fields, unique number, parent known and not itself; for changes the org
 * must exist) and saved when valid; the result lists every org (see MServiceSupport). The "WithEnableStatus" forms
 * also enable the org (enable "1", status "C"); the changeParent forms write only the parent.
 */
public class IHAOSBatchAdminOrgOperateService {
    public static final String ENTITY = "haos_adminorgdetail";

    public Map<String, Object> addNewWithEnableStatus(List<DynamicObject> orgs) {
        return save(orgs, true, false, true);
    }

    public Map<String, Object> change(List<DynamicObject> orgs) {
        return save(orgs, false, false, false);
    }

    public Map<String, Object> changeWithEnableStatus(List<DynamicObject> orgs) {
        return save(orgs, false, false, true);
    }

    public Map<String, Object> changeParent(List<DynamicObject> orgs) {
        return save(orgs, false, true, false);
    }

    public Map<String, Object> changeParentWithEnableStatus(List<DynamicObject> orgs) {
        return save(orgs, false, true, true);
    }

    public Map<String, Object> enable(List<Long> ids, Long buId, Date effectDate) {
        return setEnable(ids, "1", effectDate);
    }

    public Map<String, Object> disable(List<Long> ids, Long buId, Date effectDate) {
        return setEnable(ids, "0", effectDate);
    }

    private static Map<String, Object> save(List<DynamicObject> orgs, boolean isNew, boolean parentOnly, boolean enable) {
        Set<Object> batchIds = new HashSet<>();
        for (DynamicObject o : orgs) {
            batchIds.add(String.valueOf(o.getPkValue()));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject org : orgs) {
            Object id = org.getPkValue();
            boolean found = MServiceSupport.exists(ENTITY, id);
            DynamicObject o = org;
            if (parentOnly && found) {
                o = MemoryStore.loadReference(ENTITY, id);
                o.set("parent", org.get("parent"));
            }
            String error = !ENTITY.equals(org.getDataEntityType().getName()) ? "not an admin org: " + org.getDataEntityType().getName()
                : isNew && found ? "admin org " + id + " already exists"
                : !isNew && !found ? "admin org " + id + " does not exist" : null;
            if (error == null) {
                error = MServiceSupport.checkMustInput(o);
            }
            if (error == null) {
                error = MServiceSupport.checkUnique(ENTITY, "number", o);
            }
            Object pid = o.get("parent_id");
            if (error == null && !MServiceSupport.isEmpty(pid) && !"0".equals(String.valueOf(pid))) {
                error = String.valueOf(pid).equals(String.valueOf(o.getPkValue())) ? "an admin org cannot be its own parent"
                    : MServiceSupport.exists(ENTITY, pid) || batchIds.contains(String.valueOf(pid)) ? null
                    : "parent admin org " + pid + " does not exist";
            }
            if (error == null) {
                if (enable) {
                    o.set("enable", "1");
                    o.set("status", "C");
                }
                SaveServiceHelper.save(new DynamicObject[] {o});
            }
            rows.add(MServiceSupport.row(o.getPkValue(), o.getString("number"), error));
        }
        return MServiceSupport.result(rows);
    }

    private static Map<String, Object> setEnable(List<Long> ids, String enable, Date effectDate) {
        Map<String, Object> values = new HashMap<>();
        values.put("enable", enable);
        if (effectDate != null) {
            values.put("bsed", effectDate);
        }
        return MServiceSupport.setValues(ENTITY, ids, values);
    }
}
