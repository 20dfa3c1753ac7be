/* Stand-in for the host platform (not part of the product): deletes rows of the in-memory store by filter or by pks. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        return MemoryStore.delete(entityName, filters);
    }
}
