/* Stand-in for the host platform (not part of the product): calls into the integration cloud; records each call and hands
 * it to the handler registered for the service and method (the remote's work). With none the cloud is unreachable. */
package kd.hdtc.hrdbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;

public class MSServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();
    private static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void register(String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(service + "." + method, handler);
    }

    /** Each recorded call as {service, method, args}. */
    public static List<Object[]> getCalls() {
        return new ArrayList<>(CALLS);
    }

    public static void clear() {
        HANDLERS.clear();
        CALLS.clear();
    }

    /** The registered handler's answer; without one a KDException naming the service and the number (first argument). */
    public static Object invokeIscbService(String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        CALLS.add(new Object[]{service, method, params});
        Function<Object[], Object> handler = HANDLERS.get(service + "." + method);
        if (handler == null) {
            throw new KDException("integration cloud unreachable: " + service + "." + method + " "
                + (params.length > 0 ? params[0] : null));
        }
        return handler.apply(params);
    }
}
