/* Stand-in for the host platform (not part of the product): the person application's generic service for a person's attached data (any hrpi_* entity with a person field). */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.MServiceSupport;

/**
 * saveBatch: {entity: [field maps]}; a row with a stored id is updated, else inserted; the row's person must exist.
 * deleteBatch: {entity: [ids or maps with "id"]}. Each row is done on its own. Result: see MServiceSupport.
 */
public class IHRPIPersonGenericService {

    @SuppressWarnings("unchecked")
    public Map<String, Object> saveBatch(Map<String, Object> param) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Object> e : param.entrySet()) {
            for (Object one : (List<Object>) e.getValue()) {
                Map<String, Object> fields = (Map<String, Object>) one;
                DynamicObject o = null;
                String error;
                try {
                    o = MServiceSupport.fromMap(e.getKey(), fields, false, false);
                    Object person = o.getDataEntityType().getProperty("person") == null ? null : o.get("person_id");
                    error = person == null ? e.getKey() + " has no person field"
                        : !MServiceSupport.exists("hrpi_person", person) ? "hrpi_person " + person + " does not exist"
                        : MServiceSupport.checkMustInput(o);
                } catch (RuntimeException ex) {
                    error = ex.getMessage();
                }
                if (error == null) {
                    IHRPIApplyService.defaults(o);
                    SaveServiceHelper.save(new DynamicObject[] {o});
                }
                rows.add(MServiceSupport.row(o == null ? fields.get("id") : o.getPkValue(), null, error));
            }
        }
        return MServiceSupport.result(rows);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> deleteBatch(Map<String, Object> param) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Object> e : param.entrySet()) {
            for (Object one : (List<Object>) e.getValue()) {
                Object id = one instanceof Map ? ((Map<String, Object>) one).get("id") : one;
                boolean done = MemoryStore.deleteByPks(e.getKey(), new Object[] {id}) > 0;
                rows.add(MServiceSupport.row(id, null, done ? null : e.getKey() + " " + id + " does not exist"));
            }
        }
        return MServiceSupport.result(rows);
    }
}
