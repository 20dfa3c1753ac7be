/* Stand-in for the host platform (not part of the product): a field referencing basedata. */
package kd.bos.entity.property;

public interface IBasedataField {
    String getBaseEntityId();
}
