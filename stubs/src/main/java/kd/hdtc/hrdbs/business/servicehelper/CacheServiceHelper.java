/* Stand-in for the host platform (not part of the product): application caches as in-memory maps (cleared by MemoryStore.reset). */
package kd.hdtc.hrdbs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheServiceHelper {
    private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<>();

    private CacheServiceHelper() {
    }

    public static <T> T getAppCache(String appKey, String key, Class<T> clazz) {
        Map<String, Object> m = CACHES.get(appKey);
        Object v = m == null ? null : m.get(key);
        return clazz.isInstance(v) ? clazz.cast(v) : null;
    }

    public static void putAppCache(String appKey, String key, Object value) {
        Map<String, Object> m = CACHES.computeIfAbsent(appKey, k -> new ConcurrentHashMap<>());
        if (value == null) {
            m.remove(key);
        } else {
            m.put(key, value);
        }
    }

    public static void clearAll() {
        CACHES.clear();
    }
}
