/* Stand-in for the host platform (not part of the product): a reference to another entity object (value: the object, or its pk until resolved). */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {
    /** Entity whose rows this property references (used for resolving a pk); null if none. */
    public String getRefEntityName() {
        return null;
    }

    /** Entity referenced by this property on that object (an item class reads it from its type field). */
    public String getRefEntityName(DynamicObject owner) {
        return getRefEntityName();
    }

    @Override
    public Object convert(Object v) {
        return v instanceof Integer || v instanceof Short ? (Object) ((Number) v).longValue() : v;
    }
}
