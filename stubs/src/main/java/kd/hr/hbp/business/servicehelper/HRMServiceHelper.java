/* Stand-in for the host platform (not part of the product): calls another HR application's micro-service, by a registered handler or a stand-in class named kd.hr.hbp.business.servicehelper.mservice.<app>.<service>. */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(app + "." + service + "." + method, handler);
    }

    public static void clear() {
        HANDLERS.clear();
    }

    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        Function<Object[], Object> handler = HANDLERS.get(app + "." + service + "." + method);
        if (handler != null) {
            return handler.apply(params);
        }
        return dispatch("kd.hr.hbp.business.servicehelper.mservice." + app + "." + service, method, params);
    }

    /** Calls the public method of that name and arity on the class (static, or on a new instance). */
    public static Object dispatch(String className, String method, Object[] params) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("stand-in: no service " + className + "." + method);
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == params.length) {
                try {
                    Object target = Modifier.isStatic(m.getModifiers()) ? null : cls.newInstance();
                    return m.invoke(target, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new UnsupportedOperationException("stand-in: no method " + className + "." + method);
    }
}
