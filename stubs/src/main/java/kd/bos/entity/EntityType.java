/* Stand-in for the host platform (not part of the product): an entity (main entity or entry) type. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** This entity's fields: its properties except the primary key, "pid" and entry collections. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> r = new LinkedHashMap<>();
        for (IDataEntityProperty p : properties) {
            if (!(p instanceof EntryProp) && !p.getName().equals(primaryKeyName) && !"pid".equals(p.getName())) {
                r.put(p.getName(), p);
            }
        }
        return r;
    }

    boolean findInTree(String name) {
        Map<String, EntityType> m = new LinkedHashMap<>();
        collectEntities(m);
        for (EntityType t : m.values()) {
            if (t.getProperty(name) != null) {
                return true;
            }
        }
        return false;
    }

    void collectEntities(Map<String, EntityType> into) {
        into.put(name, this);
        for (IDataEntityProperty p : properties) {
            if (p instanceof EntryProp) {
                ((EntityType) ((EntryProp) p).getItemType()).collectEntities(into);
            }
        }
    }
}
