/* Stand-in for the host platform (not part of the product): a check box field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp() {
        propertyType = Boolean.class;
    }
}
