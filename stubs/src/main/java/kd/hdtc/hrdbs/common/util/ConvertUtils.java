/* Stand-in for the host platform (not part of the product): simple value conversions. */
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertUtils {

    /** A new mutable list holding the array's elements; null gives an empty list. */
    public static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }

    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
