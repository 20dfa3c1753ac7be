/* Stand-in for the host platform (not part of the product): a property of an entity type. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    IDataEntityType getParent();

    /** Stored column name; empty for properties without storage. */
    String getAlias();

    LocaleString getDisplayName();

    int getOrdinal();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);
}
