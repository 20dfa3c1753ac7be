/* Stand-in for the host platform (not part of the product): the creation time field. */
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
    public CreateDateProp() {
        propertyType = java.util.Date.class;
    }
}
