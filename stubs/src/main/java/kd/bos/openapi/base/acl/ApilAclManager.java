/* Stand-in for the host platform (not part of the product): OpenAPI access-control cache. */
package kd.bos.openapi.base.acl;

public class ApilAclManager {
    public static void removeApiAclModel(String urlFormat) {
        throw new UnsupportedOperationException("stand-in: ApilAclManager.removeApiAclModel");
    }
}
