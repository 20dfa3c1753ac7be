/* Stand-in for the host platform (not part of the product): string helpers, the same as kd.bos.dataentity.utils.StringUtils. */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
