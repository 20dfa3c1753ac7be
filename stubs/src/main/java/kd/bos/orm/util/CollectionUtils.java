/* Stand-in for the host platform (not part of the product): empty checks on collections and maps. */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
