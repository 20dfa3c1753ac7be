/* Stand-in for the host platform (not part of the product): loaded-from-store flag and changed properties of a data object. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private final DynamicObject owner;
    private boolean fromDatabase;
    final Set<String> changed = new LinkedHashSet<>();

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** true when a property was changed by set, or an entry row is dirty or new. */
    public boolean getDataEntityDirty() {
        if (!changed.isEmpty()) {
            return true;
        }
        for (Object v : owner.values.values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (!row.getDataEntityState().fromDatabase || row.getDataEntityState().getDataEntityDirty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** false clears the changed properties. */
    public void setDirty(boolean dirty) {
        if (!dirty) {
            changed.clear();
        }
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> r = new ArrayList<>();
        for (String n : changed) {
            IDataEntityProperty p = owner.findProperty(n);
            if (p != null) {
                r.add(p);
            }
        }
        return r;
    }

    public Set<String> getChangedNames() {
        return changed;
    }
}
