/* Stand-in for the host platform (not part of the product): the event centre's cache of event definitions. */
package kd.bos.bec.engine.cache;

public class EvtCacheHelper {
    public static void removeCacheEvent(String groupNumber) {
        throw new UnsupportedOperationException("stand-in: EvtCacheHelper.removeCacheEvent");
    }
}
