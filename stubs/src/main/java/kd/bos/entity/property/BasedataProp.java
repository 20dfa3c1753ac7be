/* Stand-in for the host platform (not part of the product): a basedata reference field; its complex type is the referenced entity's type. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField, IFieldHandle {
    protected String baseEntityId;
    protected boolean mustInput;

    public BasedataProp() {
        propertyType = DynamicObject.class;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getRefEntityName() {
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

    public Object getBasePropDisplayValue(Object dataEntity) {
        DynamicObject o = ((DynamicObject) dataEntity).getDynamicObject(this);
        return o == null ? null : o.containsProperty("name") ? o.getString("name") : String.valueOf(o.getPkValue());
    }
}
