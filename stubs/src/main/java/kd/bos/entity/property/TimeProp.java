/* Stand-in for the host platform (not part of the product): a time-of-day field (value: seconds since midnight). */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class TimeProp extends FieldProp {
    public TimeProp() {
        propertyType = Integer.class;
    }

    @Override
    public Object getBasePropDisplayValue(Object dataEntity) {
        Object v = ((DynamicObject) dataEntity).get(this);
        if (!(v instanceof Number)) {
            return v;
        }
        int s = ((Number) v).intValue();
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
