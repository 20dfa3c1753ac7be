/* Stand-in for the host platform (not part of the product): saves data objects into the in-memory store (see MemoryStore.save). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public final class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        return MemoryStore.save(dataEntities);
    }
}
