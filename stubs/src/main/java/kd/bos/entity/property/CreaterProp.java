/* Stand-in for the host platform (not part of the product): the creator field (a reference to bos_user). */
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
    public CreaterProp() {
        baseEntityId = "bos_user";
    }
}
