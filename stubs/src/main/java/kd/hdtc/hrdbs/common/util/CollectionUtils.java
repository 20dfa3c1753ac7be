/* Stand-in for the host platform (not part of the product): null-safe collection and map checks. */
package kd.hdtc.hrdbs.common.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}
