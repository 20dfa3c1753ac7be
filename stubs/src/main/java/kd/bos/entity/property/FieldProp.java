/* Stand-in for the host platform (not part of the product): a plain field with a must-input flag. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
    protected boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Object getBasePropDisplayValue(Object dataEntity) {
        Object v = ((DynamicObject) dataEntity).get(this);
        return v == null ? null : v.toString();
    }
}
