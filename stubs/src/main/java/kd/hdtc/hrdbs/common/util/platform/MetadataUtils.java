/* Stand-in for the host platform (not part of the product): metadata helpers over the entity types, including designer items and form controls derived from them. */
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataInfoParam;

public class MetadataUtils {
    public static boolean isExist(String entityNumber) {
        return EntityMetadataCache.exists(entityNumber);
    }

    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /** [type]; for a query entity its main entity's type then each joined entity's type; empty when unknown. */
    public static List<MainEntityType> getMainEntityTypes(String entityNumber) {
        MainEntityType t = EntityMetadataCache.find(entityNumber);
        if (t instanceof kd.bos.entity.QueryEntityType) {
            kd.bos.entity.QueryEntityType q = (kd.bos.entity.QueryEntityType) t;
            List<MainEntityType> r = new ArrayList<>(Collections.singletonList(q.getMainEntityType()));
            q.getJoinEntitys().forEach(j -> r.add(EntityMetadataCache.getDataEntityType(j.getEntityName())));
            return r;
        }
        return t == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(t));
    }

    /** The stored fields of the entity (header and entries). */
    public static List<String> getFieldNumberList(String entityNumber) {
        List<String> r = new ArrayList<>();
        for (IDataEntityProperty p : getMainEntityType(entityNumber).getAllFields().values()) {
            if (p.getAlias() != null && !p.getAlias().isEmpty()) {
                r.add(p.getName());
            }
        }
        return r;
    }

    /** Designer items: the entities (root first, then entries) and the field items. */
    public static List<EntityItem<?>> getAllEntityItems(String entityNumber) {
        List<EntityItem<?>> r = new ArrayList<>();
        for (EntityType t : getMainEntityType(entityNumber).getAllEntities().values()) {
            Entity e = new Entity();
            e.setId(t.getName());
            e.setKey(t.getName());
            e.setName(t.getDisplayName());
            if (t.getParent() != null) {
                e.setParentId(t.getParent().getName());
            }
            r.add(e);
        }
        r.addAll(getEntityFieldItems(entityNumber));
        return r;
    }

    /** One designer item per field (basedata fields typed); the halves of a range field give one range item. */
    public static List<EntityItem<?>> getEntityFieldItems(String entityNumber) {
        MainEntityType type = getMainEntityType(entityNumber);
        Set<String> halves = new HashSet<>();
        for (String[] r : type.getRanges().values()) {
            Collections.addAll(halves, r);
        }
        List<EntityItem<?>> r = new ArrayList<>();
        for (IDataEntityProperty p : type.getAllFields().values()) {
            if (halves.contains(p.getName())) {
                continue;
            }
            EntityItem<?> item;
            if (p instanceof BasedataProp || p instanceof MulBasedataProp) {
                BasedataField f = p instanceof MulBasedataProp ? new MulBasedataField() : new BasedataField();
                f.setBaseEntityId(p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : ((MulBasedataProp) p).getBaseEntityId());
                item = f;
            } else {
                item = new EntityItem<Object>();
            }
            item.setId(p.getName());
            item.setKey(p.getName());
            item.setName(p.getDisplayName());
            item.setParentId(p.getParent().getName());
            r.add(item);
        }
        r.addAll(getRangeFieldItems(entityNumber));
        return r;
    }

    /** The range field items (DateRangeField, or TimeRangeField when the start is a time field). */
    public static List<EntityItem<?>> getRangeFieldItems(String entityNumber) {
        MainEntityType type = getMainEntityType(entityNumber);
        List<EntityItem<?>> r = new ArrayList<>();
        for (Map.Entry<String, String[]> e : type.getRanges().entrySet()) {
            IDataEntityProperty start = type.findProperty(e.getValue()[0]), end = type.findProperty(e.getValue()[1]);
            EntityItem<?> item;
            if (start instanceof TimeProp) {
                TimeRangeField f = new TimeRangeField();
                f.setStartDateFieldKey(start.getName());
                f.setStartDateFieldName(start.getDisplayName().getLocaleValue());
                f.setEndDateFieldKey(end.getName());
                f.setEndDateFieldName(end.getDisplayName().getLocaleValue());
                item = f;
            } else {
                DateRangeField f = new DateRangeField();
                f.setStartDateFieldKey(start.getName());
                f.setStartDateFieldName(start.getDisplayName().getLocaleValue());
                f.setEndDateFieldKey(end.getName());
                f.setEndDateFieldName(end.getDisplayName().getLocaleValue());
                item = f;
            }
            item.setId(e.getKey());
            item.setKey(e.getKey());
            item.setName(new kd.bos.dataentity.entity.LocaleString(e.getKey()));
            item.setParentId(start.getParent().getName());
            r.add(item);
        }
        return r;
    }

    /** Form controls in display order: one per field (schema order); a range field's halves give one control. */
    public static List<ControlAp<?>> getFormMetadata(String entityNumber) {
        MainEntityType type = getMainEntityType(entityNumber);
        Set<String> keys = new LinkedHashSet<>();
        for (IDataEntityProperty p : type.getAllFields().values()) {
            String key = p.getName();
            for (Map.Entry<String, String[]> e : type.getRanges().entrySet()) {
                if (e.getValue()[0].equals(key) || e.getValue()[1].equals(key)) {
                    key = e.getKey();
                }
            }
            keys.add(key);
        }
        List<ControlAp<?>> r = new ArrayList<>();
        for (String k : keys) {
            r.add(new ControlAp<Object>(k));
        }
        return r;
    }

    public static List<ControlAp<?>> getFormMetadataByNumber(String entityNumber) {
        return getFormMetadata(entityNumber);
    }

    /** The entities (loaded so far) stored in the same table as this one, itself included. */
    public static Set<String> getEntityNumberBySameTableName(String entityNumber) {
        String table = getMainEntityType(entityNumber).getTable();
        Set<String> r = new LinkedHashSet<>();
        r.add(entityNumber);
        for (MainEntityType t : EntityMetadataCache.loadedTypes().values()) {
            if (table.equals(t.getTable())) {
                r.add(t.getName());
            }
        }
        return r;
    }

    /** The fields to query: "id", the header fields and the entries. */
    public static MetadataInfoParam parseMetadataInfo(String uniqueFieldKey, String entityNumber) {
        MetadataInfoParam r = new MetadataInfoParam();
        for (IDataEntityProperty p : getMainEntityType(entityNumber).getProperties()) {
            r.getQueryFileNameList().add(p.getName());
        }
        return r;
    }

    /** The keys converted to the entity's primary key type. */
    public static List<Object> getPrimaryKeys(List<?> keys, String entityNumber) {
        ISimpleProperty pk = getMainEntityType(entityNumber).getPrimaryKey();
        List<Object> r = new ArrayList<>();
        for (Object k : keys) {
            r.add(DynamicSimpleProperty.convert(k, pk.getPropertyType() == long.class ? Long.class : String.class));
        }
        return r;
    }

    /** A history (versioned) entity: it has "boid" and "iscurrentversion". */
    public static boolean hisEntity(String entityNumber) {
        MainEntityType t = EntityMetadataCache.find(entityNumber);
        return t != null && t.getProperty("boid") != null && t.getProperty("iscurrentversion") != null;
    }
}
