/* Stand-in for the host platform (not part of the product): an attachment count field. */
package kd.bos.entity.property;

public class AttachmentCountProp extends IntegerProp {
    public AttachmentCountProp() {
        propertyType = Integer.class;
    }
}
