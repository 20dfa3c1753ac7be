/* Stand-in for the host platform (not part of the product): shared save/check/result code of the other HR applications' stand-in services. */
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Result shape of every stand-in HR service that writes: {"success": all rows ok, "errorMsg": the row errors joined
 * by ";", "data": [{"id", "number", "success", "errorMsg"}...]} (one data row per input row, in input order).
 */
public final class MServiceSupport {
    private MServiceSupport() {
    }

    public static Map<String, Object> row(Object id, String number, String error) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("number", number);
        r.put("success", error == null);
        r.put("errorMsg", error);
        return r;
    }

    public static Map<String, Object> result(List<Map<String, Object>> rows) {
        Map<String, Object> r = new HashMap<>();
        String errors = rows.stream().filter(x -> x.get("errorMsg") != null)
            .map(x -> String.valueOf(x.get("errorMsg"))).collect(Collectors.joining(";"));
        r.put("success", errors.isEmpty());
        r.put("errorMsg", errors.isEmpty() ? null : errors);
        r.put("data", rows);
        return r;
    }

    public static boolean exists(String entity, Object id) {
        return id != null && !"0".equals(String.valueOf(id)) && MemoryStore.loadReference(entity, id) != null;
    }

    /** The first must-input field left empty, as a message, or null. */
    public static String checkMustInput(DynamicObject o) {
        for (IDataEntityProperty p : o.getDynamicObjectType().getFullType().getProperties()) {
            boolean must = p instanceof FieldProp ? ((FieldProp) p).isMustInput()
                : p instanceof BasedataProp && ((BasedataProp) p).isMustInput();
            if (must && isEmpty(o.get(p.getName()))) {
                return "field " + p.getName() + " is required";
            }
        }
        return null;
    }

    /** Message when another row of the entity already has this value in field, else null. */
    public static String checkUnique(String entity, String field, DynamicObject o) {
        Object v = o.get(field);
        if (isEmpty(v)) {
            return null;
        }
        QFilter f = new QFilter(field, "=", v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v);
        f.and(new QFilter("id", "!=", o.getPkValue()));
        return QueryServiceHelper.exists(entity, new QFilter[] {f}) ? field + " " + v + " already exists" : null;
    }

    public static boolean isEmpty(Object v) {
        if (v instanceof LocaleString) {
            v = ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).isEmpty();
        }
        return v == null || "".equals(v.toString().trim());
    }

    /**
     * A full object of entity built from a field map: the stored row updated (when "id" names one) or a new row
     * (id taken from the map if given). Unknown fields throw IllegalArgumentException; an existing row when
     * mustBeNew, or a missing one when mustExist, too.
     */
    public static DynamicObject fromMap(String entity, Map<String, Object> fields, boolean mustBeNew, boolean mustExist) {
        Object id = fields.get("id");
        boolean found = exists(entity, id);
        if (found && mustBeNew) {
            throw new IllegalArgumentException(entity + " " + id + " already exists");
        }
        if (!found && mustExist) {
            throw new IllegalArgumentException(entity + " " + id + " does not exist");
        }
        DynamicObject o = found ? MemoryStore.loadReference(entity, id)
            : new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (!(e.getValue() instanceof Map) && (e.getValue() != null || !"id".equals(e.getKey()))) {
                o.set(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    /** Writes the values into each row of ids that exists; a missing id gives a failed row. */
    public static Map<String, Object> setValues(String entity, List<Long> ids, Map<String, Object> values) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long id : ids) {
            DynamicObject o = MemoryStore.loadReference(entity, id);
            if (o != null) {
                values.forEach(o::set);
                SaveServiceHelper.save(new DynamicObject[] {o});
            }
            String number = o == null || o.getDataEntityType().getProperty("number") == null ? null : o.getString("number");
            rows.add(row(id, number, o == null ? entity + " " + id + " does not exist" : null));
        }
        return result(rows);
    }
}
