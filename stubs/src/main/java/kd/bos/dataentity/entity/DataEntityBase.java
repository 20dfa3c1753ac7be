/* Stand-in for the host platform (not part of the product): base of data objects. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();

    public abstract DataEntityState getDataEntityState();
}
