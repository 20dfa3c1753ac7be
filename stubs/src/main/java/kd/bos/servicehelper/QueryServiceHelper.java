/* Stand-in for the host platform (not part of the product): "original" queries: flat rows keyed by the selected names. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return MemoryStore.queryOriginal(entityName, selectFields, filters, null, 0, 0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.queryOriginal(entityName, selectFields, filters, orderBy, 0, 0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return MemoryStore.count(entityName, filters) > 0;
    }
}
