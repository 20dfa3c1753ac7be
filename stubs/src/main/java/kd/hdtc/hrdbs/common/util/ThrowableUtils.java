/* Stand-in for the host platform (not part of the product): a throwable with its stack trace as text. */
package kd.hdtc.hrdbs.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

    public static String toString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
