/* Stand-in for the host platform (not part of the product): OpenAPI access-control cache. No OpenAPI runtime caches
 * access models here, so removing one has nothing to do. */
package kd.bos.openapi.base.acl;

public class ApilAclManager {
    public static void removeApiAclModel(String urlFormat) {
        // nothing cached
    }
}
