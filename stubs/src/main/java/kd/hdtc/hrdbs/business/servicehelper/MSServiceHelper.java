/* Stand-in for the host platform (not part of the product): calls into the integration cloud; records each call and answers a success built from the input, unless a handler is registered. */
package kd.hdtc.hrdbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class MSServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();
    private static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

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

    public static Object invokeIscbService(String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        CALLS.add(new Object[]{service, method, params});
        Function<Object[], Object> handler = HANDLERS.get(service + "." + method);
        if (handler != null) {
            return handler.apply(params);
        }
        Object number = params.length > 0 ? params[0] : null;
        switch (service + "." + method) {
            case "IscFlowService.execute":
                // output.rtn.data.result.errorMsg, empty on success
                return map("output", map("rtn", map("data", map("result", result(number)))));
            case "IscFlowService.start":
                return SEQ.incrementAndGet();
            case "IscApicService.invokeExternalApi":
                Map<String, Object> resp = map("data", map("result", result(number)));
                resp.put("success", Boolean.TRUE);
                return resp;
            case "ISCDataCopyService.execute":
                Map<String, Object> copy = result(number);
                copy.put("success", Boolean.TRUE);
                return copy;
            default:
                throw new UnsupportedOperationException("stand-in: MSServiceHelper.invokeIscbService " + service + "." + method);
        }
    }

    private static Map<String, Object> result(Object number) {
        Map<String, Object> result = map("number", number);
        result.put("errorMsg", "");
        return result;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
