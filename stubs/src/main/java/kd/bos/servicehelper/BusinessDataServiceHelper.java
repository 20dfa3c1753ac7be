/* Stand-in for the host platform (not part of the product): typed loads of entity objects from the in-memory store
 * (a select list gives a partial object; the "cache" loads read the store too). */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, 0, 0);
    }

    /** pageIndex is 0-based: rows [pageIndex * pageSize, (pageIndex + 1) * pageSize). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        int start = pageSize > 0 ? pageIndex * pageSize : 0;
        return array(MemoryStore.load(MemoryStore.typeFor(entityName, selectProperties), filters, orderBy, start, pageSize));
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return array(MemoryStore.loadByPks(type, pks));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> r = MemoryStore.loadByPks(EntityMetadataCache.getDataEntityType(entityName), new Object[]{pk});
        return r.isEmpty() ? null : r.get(0);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> r = MemoryStore.load(MemoryStore.typeFor(entityName, selectProperties), filters, null, 0, 1);
        return r.isEmpty() ? null : r.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return byPk(MemoryStore.loadByPks(type, pks));
    }

    private static Map<Object, DynamicObject> byPk(List<DynamicObject> objs) {
        Map<Object, DynamicObject> r = new LinkedHashMap<>();
        for (DynamicObject o : objs) {
            r.put(o.getPkValue(), o);
        }
        return r;
    }

    private static DynamicObject[] array(List<DynamicObject> objs) {
        return objs.toArray(new DynamicObject[0]);
    }
}
