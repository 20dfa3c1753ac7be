/* Stand-in for the host platform (not part of the product): OpenAPI local caches. */
package kd.bos.openapi.base.util;

public class LocalCacheUtil {
    public static void clear(String cacheName) {
        throw new UnsupportedOperationException("stand-in: LocalCacheUtil.clear");
    }

    public static void removeApiModelCache(String urlFormat) {
        throw new UnsupportedOperationException("stand-in: LocalCacheUtil.removeApiModelCache");
    }
}
