/* Stand-in for the host platform (not part of the product): the ORM entry point (id generation). */
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityName, int count) {
        return ID.genLongIds(count);
    }
}
