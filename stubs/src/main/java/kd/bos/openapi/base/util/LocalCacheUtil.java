/* Stand-in for the host platform (not part of the product): OpenAPI local caches. No OpenAPI runtime serves or caches
 * API models here, so clearing them has nothing to do. */
package kd.bos.openapi.base.util;

public class LocalCacheUtil {
    public static void clear(String cacheName) {
        // nothing cached
    }

    public static void removeApiModelCache(String urlFormat) {
        // nothing cached
    }
}
