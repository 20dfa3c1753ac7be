/* Stand-in for the host platform (not part of the product): a long field. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    public LongProp() {
        propertyType = Long.class;
    }
}
