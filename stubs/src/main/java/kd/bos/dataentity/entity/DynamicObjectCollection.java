/* Stand-in for the host platform (not part of the product): a list of data objects (entry rows, multi-basedata rows, query results); rows added get its owner as parent. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = (DynamicObject) parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Creates a row of the item type, adds it and returns it. */
    public DynamicObject addNew() {
        if (type == null) {
            throw new IllegalStateException("DynamicObjectCollection.addNew: no item type");
        }
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    private DynamicObject own(DynamicObject row) {
        if (parent != null && row != null) {
            row.setParent(parent);
        }
        if (type == null && row != null) {
            type = row.getDynamicObjectType();
        }
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        return super.add(own(row));
    }

    @Override
    public void add(int index, DynamicObject row) {
        super.add(index, own(row));
    }

    @Override
    public DynamicObject set(int index, DynamicObject row) {
        return super.set(index, own(row));
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject r : rows) {
            own(r);
        }
        return super.addAll(rows);
    }

    @Override
    public boolean addAll(int index, Collection<? extends DynamicObject> rows) {
        for (DynamicObject r : rows) {
            own(r);
        }
        return super.addAll(index, rows);
    }
}
