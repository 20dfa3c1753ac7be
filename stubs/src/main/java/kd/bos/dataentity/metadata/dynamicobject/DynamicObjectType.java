/* Stand-in for the host platform (not part of the product): an entity type: ordered named properties, primary key, parent type.
 * Ad-hoc flat types (e.g. rows of "original" queries whose property names are the selected names such as
 * "parent.number"): DynamicObjectType.flat(name, names), or new DynamicObjectType(name) + addProperty(...). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Cloneable {
    protected String name;
    protected LocaleString displayName;
    protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    protected String primaryKeyName = "id";
    protected DynamicObjectType parent;
    /** For a partial type (only some properties, see MainEntityType.subType): the full type. */
    protected DynamicObjectType fullType;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** A flat type whose untyped properties are the given names (values are kept as set). */
    public static DynamicObjectType flat(String name, List<String> propertyNames) {
        DynamicObjectType t = new DynamicObjectType(name);
        for (String p : propertyNames) {
            if (!t.properties.containsKey(p)) {
                t.addProperty(new DynamicSimpleProperty(p, Object.class));
            }
        }
        return t;
    }

    /** Adds a property (it must not belong to another type; use copy() for that). */
    public DynamicObjectType addProperty(DynamicProperty p) {
        p.parent = this;
        p.ordinal = properties.size();
        properties.add(p);
        if (p instanceof DynamicCollectionProperty) {
            DynamicObjectType it = ((DynamicCollectionProperty) p).getItemType();
            if (it != null && it.parent == null) {
                it.parent = this;
            }
        }
        return this;
    }

    public DynamicObjectType getFullType() {
        return fullType == null ? this : fullType;
    }

    public boolean isPartial() {
        return fullType != null;
    }

    /** The property on this type, or else on the full type of a partial type. */
    public DynamicProperty findOwnOrFull(String name) {
        DynamicProperty p = getProperty(name);
        return p != null || fullType == null ? p : fullType.getProperty(name);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public ISimpleProperty getPrimaryKey() {
        IDataEntityProperty p = primaryKeyName == null ? null : properties.get(primaryKeyName);
        return p instanceof ISimpleProperty ? (ISimpleProperty) p : null;
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    /** Lists the plain and reference properties: "name[p1,p2,...]". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (IDataEntityProperty p : properties) {
            if (!(p instanceof DynamicCollectionProperty)) {
                sb.append(sb.length() == 0 ? "" : ",").append(p.getName());
            }
        }
        return name + "[" + sb + "]";
    }
}
