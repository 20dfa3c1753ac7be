/* Stand-in for the host platform (not part of the product): a date field (a DateTimeProp is not a DateProp). */
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp() {
        propertyType = java.util.Date.class;
    }
}
