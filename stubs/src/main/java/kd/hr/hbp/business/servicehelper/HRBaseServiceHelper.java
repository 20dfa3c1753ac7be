/* Stand-in for the host platform (not part of the product): data access for one entity over the in-memory store:
 * typed queries (entity objects, partial for a select list), "original" queries (flat rows), save, delete. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** A new row of the named entry (or sub-entry) of this entity. */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        MainEntityType t = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectType it = t.getAllEntities().get(entryName);
        if (it == null && t.findProperty(entryName) instanceof DynamicCollectionProperty) {
            it = ((DynamicCollectionProperty) t.findProperty(entryName)).getItemType();
        }
        if (it == null) {
            throw new IllegalArgumentException("entry '" + entryName + "' does not exist on entity " + entityName);
        }
        return new DynamicObject(it);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy, 0);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return array(MemoryStore.load(MemoryStore.typeFor(entityName, selectFields), filters, orderBy, 0, top));
    }

    public DynamicObject queryOne(Object pk) {
        List<DynamicObject> r = MemoryStore.loadByPks(EntityMetadataCache.getDataEntityType(entityName), new Object[]{pk});
        return r.isEmpty() ? null : r.get(0);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        List<DynamicObject> r = MemoryStore.loadByPks(MemoryStore.typeFor(entityName, selectFields), new Object[]{pk});
        return r.isEmpty() ? null : r.get(0);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] r = query(selectFields, filters, null, 1);
        return r.length == 0 ? null : r[0];
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.queryOriginal(entityName, selectFields, filters, orderBy, 0, 0);
    }

    public boolean isExists(QFilter filter) {
        return isExists(filter == null ? null : filter.toArray());
    }

    public boolean isExists(QFilter[] filters) {
        return MemoryStore.count(entityName, filters) > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return MemoryStore.count(entityName, filters);
    }

    /** Saves each object into its own entity. */
    public Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.delete(entityName, filters);
    }

    public void delete(Object[] pks) {
        MemoryStore.deleteByPks(entityName, pks);
    }

    private static DynamicObject[] array(List<DynamicObject> objs) {
        return objs.toArray(new DynamicObject[0]);
    }
}
