/* Stand-in for the host platform (not part of the product): an integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    public IntegerProp() {
        propertyType = Integer.class;
    }
}
