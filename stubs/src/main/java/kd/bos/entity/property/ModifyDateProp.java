/* Stand-in for the host platform (not part of the product): the modification time field. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
    public ModifyDateProp() {
        propertyType = java.util.Date.class;
    }
}
