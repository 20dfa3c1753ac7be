/* Stand-in for the host platform (not part of the product): process-wide id sequence. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
    private static final AtomicLong SEQ = new AtomicLong(100_000_000_000_000L);

    private ID() {
    }

    public static long genLongId() {
        return SEQ.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    public static String genStringId() {
        return Long.toString(genLongId(), 36).toUpperCase();
    }
}
