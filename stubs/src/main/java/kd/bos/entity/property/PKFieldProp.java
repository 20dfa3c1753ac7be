/* Stand-in for the host platform (not part of the product): a primary key field (long or String). */
package kd.bos.entity.property;

public class PKFieldProp extends FieldProp {
    public PKFieldProp() {
        propertyType = long.class;
    }

    public PKFieldProp(boolean stringKey) {
        propertyType = stringKey ? String.class : long.class;
    }
}
