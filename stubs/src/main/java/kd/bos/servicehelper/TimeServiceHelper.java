/* Stand-in for the host platform (not part of the product): the server time (the local clock). */
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
