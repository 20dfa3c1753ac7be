/* Stand-in for the host platform (not part of the product): creates objects by class name and keeps one singleton per name. */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {
    private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            return (T) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    public static Object getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance == null) {
            instance = createInstance(className);
            Object previous = SINGLETONS.putIfAbsent(className, instance);
            instance = previous == null ? instance : previous;
        }
        return instance;
    }
}
