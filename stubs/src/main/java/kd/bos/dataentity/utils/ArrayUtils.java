/* Stand-in for the host platform (not part of the product): array helpers. */
package kd.bos.dataentity.utils;

public class ArrayUtils {
    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }
}
