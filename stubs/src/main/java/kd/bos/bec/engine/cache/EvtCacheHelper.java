/* Stand-in for the host platform (not part of the product): the event centre's cache of event definitions; records each group whose cache is dropped. */
package kd.bos.bec.engine.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvtCacheHelper {
    private static final List<String> REMOVED = new CopyOnWriteArrayList<>();

    public static void removeCacheEvent(String groupNumber) {
        REMOVED.add(groupNumber);
    }

    /** The event groups whose cache was dropped, in call order. */
    public static List<String> getRemoved() {
        return REMOVED;
    }

    public static void clear() {
        REMOVED.clear();
    }
}
