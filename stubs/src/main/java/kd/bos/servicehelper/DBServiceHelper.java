/* Stand-in for the host platform (not part of the product): id generation per table (one shared sequence). */
package kd.bos.servicehelper;

import kd.bos.id.ID;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long[] genLongIds(String tableName, int count) {
        return ID.genLongIds(count);
    }
}
