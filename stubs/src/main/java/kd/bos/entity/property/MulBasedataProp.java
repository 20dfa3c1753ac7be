/* Stand-in for the host platform (not part of the product): a multi-basedata field: rows with pkid and fbasedataid (the reference). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField {
    protected String baseEntityId;
    protected boolean mustInput;

    public MulBasedataProp() {
    }

    /** Builds the row type (pkid, fbasedataid) for the named field referencing baseEntityId. */
    public MulBasedataProp(String name, String baseEntityId) {
        this.name = name;
        this.baseEntityId = baseEntityId;
        DynamicObjectType row = new DynamicObjectType(name);
        row.setPrimaryKeyName("pkid");
        PKFieldProp pk = new PKFieldProp();
        pk.setName("pkid");
        row.addProperty(pk);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        row.addProperty(ref);
        setItemType(row);
        propertyType = kd.bos.dataentity.entity.DynamicObjectCollection.class;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public MainEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
