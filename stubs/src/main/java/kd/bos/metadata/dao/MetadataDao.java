/* Stand-in for the host platform (not part of the product): designer metadata read from the stand-in's entity types (root entity and one item a field). */
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;

public class MetadataDao {
    /** The metadata id of an entity (its number), or null when no such entity exists. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return findType(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        MainEntityType type = findType(id);
        if (type == null) {
            return null;
        }
        Entity root = new Entity();
        if (type instanceof BasedataEntityType) {
            BaseEntity baseRoot = new BaseEntity();
            baseRoot.setNumberFieldId(((BasedataEntityType) type).getNumberProperty());
            baseRoot.setNameFieldId(((BasedataEntityType) type).getNameProperty());
            root = baseRoot;
        }
        root.setId(type.getName());
        root.setKey(type.getName());
        root.setName(type.getDisplayName());
        EntityMetadata meta = new EntityMetadata();
        meta.setId(type.getName());
        meta.setKey(type.getName());
        meta.setRootEntity(root);
        meta.addItem(root);
        for (IDataEntityProperty prop : type.getAllFields().values()) {
            EntityItem<?> item;
            if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
                BasedataField field = prop instanceof MulBasedataProp ? new MulBasedataField() : new BasedataField();
                field.setBaseEntityId(prop instanceof MulBasedataProp ? ((MulBasedataProp) prop).getBaseEntityId()
                        : ((BasedataProp) prop).getBaseEntityId());
                item = field;
            } else {
                item = new EntityItem<Object>();
            }
            item.setId(prop.getName());
            item.setKey(prop.getName());
            item.setName(prop.getDisplayName());
            meta.addItem(item);
        }
        return meta;
    }

    private static MainEntityType findType(String number) {
        if (number == null) {
            return null;
        }
        try {
            return EntityMetadataCache.getDataEntityType(number);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
