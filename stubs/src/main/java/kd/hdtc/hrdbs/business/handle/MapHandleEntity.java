/* Stand-in for the host platform (not part of the product): turns key/value rows into entity objects: loads the stored
 * object with the same unique-field value (or creates one with a new id), sets the fields the type has, and resolves
 * base data by number (left null when not found). Entry values are lists of such rows. */
package kd.hdtc.hrdbs.business.handle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MapHandleEntity {

    private final String entityNumber;
    private final String uniqueField;
    private final MainEntityType entityType;
    /** base entity -> (number -> object or null), so each value is looked up once */
    private final Map<String, Map<String, DynamicObject>> refCache = new HashMap<>();

    public MapHandleEntity(String entityNumber, String uniqueField, MainEntityType entityType) {
        this.entityNumber = entityNumber;
        this.uniqueField = uniqueField;
        this.entityType = entityType != null ? entityType : EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /** One object per row, in row order (a mutable list). */
    public List<DynamicObject> handleData(List<Map<String, Object>> data) {
        List<DynamicObject> result = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return result;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        Map<String, DynamicObject> existing = loadExisting(helper, data);
        boolean longPk = isLongPk();
        for (Map<String, Object> row : data) {
            Object key = uniqueField == null ? null : row.get(uniqueField);
            DynamicObject obj = key == null ? null : existing.get(String.valueOf(key));
            if (obj == null) {
                obj = helper.generateEmptyDynamicObject();
                obj.set("id", longPk ? (Object) ID.genLongId() : ID.genStringId());
            }
            fill(obj, obj.getDynamicObjectType(), row);
            result.add(obj);
        }
        return result;
    }

    private boolean isLongPk() {
        Class<?> t = entityType.getPrimaryKey() == null ? null : entityType.getPrimaryKey().getPropertyType();
        return t == null || t == long.class || t == Long.class;
    }

    private Map<String, DynamicObject> loadExisting(HRBaseServiceHelper helper, List<Map<String, Object>> data) {
        Map<String, DynamicObject> map = new HashMap<>();
        if (uniqueField == null || entityType.findProperty(uniqueField) == null) {
            return map;
        }
        boolean byLongId = "id".equals(uniqueField) && isLongPk();
        Set<Object> values = new HashSet<>();
        for (Map<String, Object> row : data) {
            Object v = row.get(uniqueField);
            if (v != null && !"".equals(v)) {
                values.add(byLongId ? (Object) Long.valueOf(String.valueOf(v).trim()) : v);
            }
        }
        if (values.isEmpty()) {
            return map;
        }
        for (DynamicObject obj : helper.query(new QFilter[]{new QFilter(uniqueField, "in", values)})) {
            map.putIfAbsent(String.valueOf(obj.get(uniqueField)), obj);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private void fill(DynamicObject obj, DynamicObjectType type, Map<String, Object> row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            IDataEntityProperty p = type.getProperty(e.getKey());
            Object v = e.getValue();
            boolean pk = type.getPrimaryKey() != null && e.getKey().equals(type.getPrimaryKey().getName());
            if (p == null || (pk && obj.getPkValue() != null && !isEmptyPk(obj.getPkValue()))) {
                continue;
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                rows.clear();
                for (Object item : v instanceof Collection ? (Collection<Object>) v : new ArrayList<>()) {
                    if (item instanceof Map) {
                        DynamicObject line = rows.addNew();
                        fill(line, rows.getDynamicObjectType(), (Map<String, Object>) item);
                    }
                }
            } else if (p instanceof BasedataProp) {
                obj.set(p.getName(), isBlank(v) ? null : resolve(((BasedataProp) p).getBaseEntityId(), v));
            } else if (p instanceof MulBasedataProp) {
                DynamicObjectCollection refs = obj.getDynamicObjectCollection(p.getName());
                refs.clear();
                for (Object one : splitValues(v)) {
                    DynamicObject ref = resolve(((MulBasedataProp) p).getBaseEntityId(), one);
                    if (ref != null) {
                        refs.addNew().set("fbasedataid", ref);
                    }
                }
            } else if (p instanceof MuliLangTextProp && v instanceof Map) {
                Map<String, Object> texts = (Map<String, Object>) v;
                Object text = texts.containsKey("zh_CN") ? texts.get("zh_CN") : texts.values().stream().findFirst().orElse(null);
                obj.set(p.getName(), text == null ? null : new LocaleString(String.valueOf(text)));
            } else {
                obj.set(p.getName(), v);
            }
        }
    }

    private static boolean isEmptyPk(Object pk) {
        return pk instanceof Number ? ((Number) pk).longValue() == 0L : "".equals(pk);
    }

    private static boolean isBlank(Object v) {
        return v == null || String.valueOf(v).trim().isEmpty();
    }

    /** A comma list or a collection of values; maps give their "number" (or "id"). */
    private static List<Object> splitValues(Object v) {
        List<Object> values = new ArrayList<>();
        if (v instanceof Collection) {
            values.addAll((Collection<?>) v);
        } else if (!isBlank(v)) {
            for (String s : String.valueOf(v).split(",")) {
                if (!s.trim().isEmpty()) {
                    values.add(s.trim());
                }
            }
        }
        return values;
    }

    /** The base data whose number equals the value (a map value gives its "number", else its "id"); null when none. */
    @SuppressWarnings("unchecked")
    private DynamicObject resolve(String baseEntity, Object value) {
        String field = "number";
        if (value instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) value;
            field = m.containsKey("number") ? "number" : "id";
            value = m.get(field);
        } else if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        MainEntityType baseType = EntityMetadataCache.find(baseEntity);
        if (value == null || baseType == null) {
            return null;
        }
        if ("number".equals(field)) {
            String numberProp = baseType instanceof BasedataEntityType ? ((BasedataEntityType) baseType).getNumberProperty()
                : baseType.getProperty("number") != null ? "number" : "";
            field = numberProp.isEmpty() ? "id" : numberProp;
        }
        String key = field + ":" + value;
        Map<String, DynamicObject> cache = refCache.computeIfAbsent(baseEntity, k -> new HashMap<>());
        if (!cache.containsKey(key)) {
            Object match = value;
            if ("id".equals(field) && baseType.getPrimaryKey().getPropertyType() == long.class) {
                try {
                    match = Long.valueOf(String.valueOf(value).trim());
                } catch (NumberFormatException e) {
                    cache.put(key, null);
                    return null;
                }
            }
            DynamicObject[] found = new HRBaseServiceHelper(baseEntity).query(new QFilter[]{new QFilter(field, "=", match)});
            cache.put(key, found.length > 0 ? found[0] : null);
        }
        return cache.get(key);
    }
}
