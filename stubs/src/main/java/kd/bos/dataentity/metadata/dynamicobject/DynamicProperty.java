/* Stand-in for the host platform (not part of the product): base of all properties: name, owner type, ordinal, default value and value coercion. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    protected String name;
    protected String alias = "";
    protected LocaleString displayName;
    protected Class<?> propertyType = Object.class;
    DynamicObjectType parent;
    int ordinal = -1;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    /** A fresh default value for a new object (collections get the owner). */
    public Object createDefault(DynamicObject owner) {
        return null;
    }

    /** Coerces a value given to set() into the stored form. */
    public Object convert(Object value) {
        return value;
    }

    /** A copy not yet attached to a type (used for flat and generated types). */
    public DynamicProperty copy() {
        try {
            DynamicProperty p = (DynamicProperty) clone();
            p.parent = null;
            p.ordinal = -1;
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
