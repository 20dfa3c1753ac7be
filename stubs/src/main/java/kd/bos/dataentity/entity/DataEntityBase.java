/* Stand-in for the host platform (not part of the product): base of data objects. */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DataEntityBase {
    public abstract Object getPkValue();

    public abstract IDataEntityType getDataEntityType();

    public abstract DataEntityState getDataEntityState();
}
