/* Stand-in for the host platform (not part of the product): a decimal field. */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    public DecimalProp() {
        propertyType = java.math.BigDecimal.class;
    }
}
