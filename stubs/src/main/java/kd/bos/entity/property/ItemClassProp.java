/* Stand-in for the host platform (not part of the product): an item-class field: a reference whose entity is named by another field. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class ItemClassProp extends DynamicComplexProperty {
    protected String typePropName;

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    @Override
    public String getRefEntityName(DynamicObject owner) {
        String ref = owner.getString(typePropName);
        return ref == null || ref.isEmpty() ? null : ref;
    }
}
