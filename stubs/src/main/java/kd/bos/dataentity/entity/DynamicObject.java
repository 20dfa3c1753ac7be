/* Stand-in for the host platform (not part of the product): a data object of a DynamicObjectType; values kept by property name.
 * Reads: get(name) also takes "ref.prop" paths across references and "<ref>_id" (the referenced pk).
 * A reference may hold a pk (set by id); it is resolved on read via MemoryStore.loadReference.
 * Equality is identity. On a partial object (type from MainEntityType.subType) a property of the full type
 * that was not loaded reads as its default; setting it stores it (see getPresentProperties). */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.MemoryStore;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    final Map<String, Object> values = new HashMap<>();
    private final Set<String> defaulted = new HashSet<>();
    private final DataEntityState state = new DataEntityState(this);
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        if (type == null) {
            throw new IllegalArgumentException("DynamicObject: type is null");
        }
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, boolean queryObject) {
        this(type);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getPrimaryKey();
        return pk == null ? null : get(pk);
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    /** Marks this object and its entry rows as freshly loaded: fromDatabase, nothing changed. */
    public void markLoaded() {
        state.setFromDatabase(true);
        state.setDirty(false);
        for (Object v : values.values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    row.markLoaded();
                }
            }
        }
    }

    /** The properties of the type, plus full-type properties set on a partial object. */
    public List<IDataEntityProperty> getPresentProperties() {
        List<IDataEntityProperty> r = new ArrayList<>(type.getProperties());
        if (type.isPartial()) {
            for (IDataEntityProperty p : type.getFullType().getProperties()) {
                if (!type.getProperties().containsKey(p.getName()) && values.containsKey(p.getName())) {
                    r.add(p);
                }
            }
        }
        return r;
    }

    /**
     * true when the object carries a value of p: set or loaded (a loaded object carries every property of its type),
     * or an entry given rows; not a default that a read created.
     */
    public boolean carries(IDataEntityProperty p) {
        Object v = values.get(p.getName());
        return state.getFromDatabase() && type.getProperties().containsKey(p.getName())
            || values.containsKey(p.getName()) && (!defaulted.contains(p.getName()) || v instanceof Collection && !((Collection<?>) v).isEmpty());
    }

    /** The stored value without resolving a reference (its pk when set by id) or creating a default; null if unset. */
    public Object peek(String name) {
        return values.get(name);
    }

    IDataEntityProperty findProperty(String name) {
        return type.findOwnOrFull(name);
    }

    // ---- reads

    public Object get(String name) {
        DynamicProperty p = type.findOwnOrFull(name);
        if (p != null) {
            return get(p);
        }
        if (name.endsWith("_id")) {
            DynamicProperty h = type.findOwnOrFull(name.substring(0, name.length() - 3));
            if (h != null && !(h instanceof DynamicCollectionProperty)) {
                Object v = raw(h);
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot), rest = name.substring(dot + 1);
            Object v = get(head);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) v;
                v = c.isEmpty() ? null : c.get(0);
            }
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).get(rest);
            }
            return "id".equals(rest) ? v : null;
        }
        throw new IllegalArgumentException("property '" + name + "' does not exist on entity " + type.getName());
    }

    public Object get(IDataEntityProperty p) {
        Object v = raw((DynamicProperty) p);
        if (v != null && p instanceof DynamicComplexProperty && !(v instanceof DynamicObject)) {
            String ref = ((DynamicComplexProperty) p).getRefEntityName(this);
            if (ref == null) {
                return v;
            }
            DynamicObject o = MemoryStore.loadReference(ref, v);
            if (o != null) {
                values.put(p.getName(), o);
            }
            return o;
        }
        return v;
    }

    private Object raw(DynamicProperty p) {
        Object v = values.get(p.getName());
        if (v == null && !values.containsKey(p.getName())) {
            v = p.createDefault(this);
            values.put(p.getName(), v);
            defaulted.add(p.getName());
        }
        return v;
    }

    public String getString(String name) {
        return str(get(name));
    }

    private static String str(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public long getLong(String name) {
        Object v = DynamicSimpleProperty.convert(get(name), Long.class);
        return v instanceof Long ? (Long) v : 0L;
    }

    public int getInt(String name) {
        Object v = DynamicSimpleProperty.convert(get(name), Integer.class);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public boolean getBoolean(String name) {
        Object v = DynamicSimpleProperty.convert(get(name), Boolean.class);
        return v instanceof Boolean && (Boolean) v;
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = DynamicSimpleProperty.convert(get(name), BigDecimal.class);
        return v instanceof BigDecimal ? (BigDecimal) v : BigDecimal.ZERO;
    }

    public Date getDate(String name) {
        return (Date) DynamicSimpleProperty.convert(get(name), Date.class);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty p) {
        Object v = get(p);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty p) {
        return (DynamicObjectCollection) get(p);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(str(v));
    }

    // ---- writes

    public void set(String name, Object value) {
        DynamicProperty p = type.findOwnOrFull(name);
        if (p != null) {
            set(p, value);
            return;
        }
        if (name.endsWith("_id")) {
            DynamicProperty h = type.findOwnOrFull(name.substring(0, name.length() - 3));
            if (h != null && !(h instanceof DynamicCollectionProperty)) {
                set(h, value);
                return;
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject o = getDynamicObject(name.substring(0, dot));
            if (o != null) {
                o.set(name.substring(dot + 1), value);
                return;
            }
        }
        throw new IllegalArgumentException("property '" + name + "' does not exist on entity " + type.getName());
    }

    public void set(IDataEntityProperty prop, Object value) {
        DynamicProperty p = (DynamicProperty) prop;
        if (p instanceof DynamicCollectionProperty) {
            DynamicObjectCollection c = (DynamicObjectCollection) raw(p);
            defaulted.remove(p.getName());
            if (value == c) {
                return;
            }
            List<Object> rows = value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : new ArrayList<>();
            c.clear();
            for (Object o : rows) {
                DynamicObject row = (DynamicObject) o;
                DynamicObjectType it = c.getDynamicObjectType();
                if (it != null && row.getDataEntityType() != it && it.getProperty("fbasedataid") != null) {
                    // multi-basedata: a basedata object, or a row of another type, becomes a row of ours
                    DynamicObject r = new DynamicObject(it);
                    r.set("fbasedataid", row.containsProperty("fbasedataid") ? row.values.get("fbasedataid") : row);
                    row = r;
                }
                c.add(row);
            }
            state.changed.add(p.getName());
            return;
        }
        Object nv = p.convert(value);
        if (!same(values.containsKey(p.getName()) ? values.get(p.getName()) : p.createDefault(this), nv)) {
            state.changed.add(p.getName());
        }
        defaulted.remove(p.getName());
        values.put(p.getName(), nv);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof LocaleString) {
            a = ((LocaleString) a).getLocaleValue();
        }
        if (b instanceof LocaleString) {
            b = ((LocaleString) b).getLocaleValue();
        }
        if ("".equals(a)) {
            a = null;
        }
        if ("".equals(b)) {
            b = null;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
