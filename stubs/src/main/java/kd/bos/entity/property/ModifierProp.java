/* Stand-in for the host platform (not part of the product): the modifier field (a reference to bos_user). */
package kd.bos.entity.property;

public class ModifierProp extends BasedataProp {
    public ModifierProp() {
        baseEntityId = "bos_user";
    }
}
