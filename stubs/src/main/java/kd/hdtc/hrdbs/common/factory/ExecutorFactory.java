/* Stand-in for the host platform (not part of the product): shared thread pool for background work. */
package kd.hdtc.hrdbs.common.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    private static final ExecutorService COMMON = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hrdbs-common");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService getCommonExecutor() {
        return COMMON;
    }
}
