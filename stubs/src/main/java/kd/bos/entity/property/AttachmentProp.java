/* Stand-in for the host platform (not part of the product): an attachment field (multi reference to bd_attachment). */
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
    public AttachmentProp() {
    }

    public AttachmentProp(String name) {
        super(name, "bd_attachment");
    }
}
