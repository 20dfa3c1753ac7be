/* Stand-in for the host platform (not part of the product): the type of a main entity: header, entries, all fields; partial sub-types for loads of some properties. */
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String bizAppNumber;
    private String table;
    private final Map<String, String[]> ranges = new LinkedHashMap<>();

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The main entity first, then its entries (and their sub-entries) in order. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> r = new LinkedHashMap<>();
        collectEntities(r);
        return r;
    }

    /** The fields of all entities (header first); the first one wins on equal names. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> r = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            for (Map.Entry<String, IDataEntityProperty> e : t.getFields().entrySet()) {
                r.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    /** A property of the header or of any entry, by name. */
    public DynamicProperty findProperty(String name) {
        for (EntityType t : getAllEntities().values()) {
            DynamicProperty p = t.getProperty(name);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The application number: as set, else the name's prefix before the first '_'. */
    public String getBizAppNumber() {
        return bizAppNumber != null ? bizAppNumber : name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    /** Range fields: range key -> {start field, end field} (schema "ranges": {"key": "start,end"}). */
    public Map<String, String[]> getRanges() {
        return ranges;
    }

    /** The storage table: as set, else the entity name (entities sharing a table share rows). */
    public String getTable() {
        return table != null ? table : name;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * A partial type of the same kind with the primary key and the properties the names refer to ("a",
     * "a.b" or "a_id" keep "a"; an entry field name keeps its whole entry). Unknown names are ignored.
     * The properties are shared with this type; getFullType() of the result returns this type.
     */
    public MainEntityType subType(Collection<String> names) {
        MainEntityType full = (MainEntityType) getFullType(), t;
        try {
            t = (MainEntityType) full.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        t.fullType = full;
        java.util.Set<String> keep = new java.util.HashSet<>();
        keep.add(full.primaryKeyName);
        for (String n : names) {
            n = n.trim();
            String head = n.contains(".") ? n.substring(0, n.indexOf('.')) : n;
            if (full.getProperty(head) == null && head.endsWith("_id")) {
                head = head.substring(0, head.length() - 3);
            }
            if (full.getProperty(head) != null) {
                keep.add(head);
                continue;
            }
            for (IDataEntityProperty p : full.properties) {
                if (p instanceof EntryProp && ((EntityType) ((EntryProp) p).getItemType()).findInTree(head)) {
                    keep.add(p.getName());
                }
            }
        }
        t.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty p : full.properties) {
            if (keep.contains(p.getName())) {
                t.properties.add(p);
            }
        }
        return t;
    }
}
