/* Stand-in for the host platform (not part of the product): scans the classpath to map service interfaces to their implementations. */
package kd.hdtc.hrdbs.common.util;

import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ServiceFactoryUtils {
    private static final Log LOG = LogFactory.getLog(ServiceFactoryUtils.class);

    /**
     * For every interface declared directly in one of the scanned packages (the map's keys), the one concrete
     * class in that package or below it that implements it; keyed by the interface's simple name.
     */
    public static Map<String, String> getServiceInfo(Map<String, String> scanPackages) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ClassPath classPath;
        try {
            classPath = ClassPath.from(loader);
        } catch (IOException e) {
            throw new IllegalStateException("classpath scan failed", e);
        }
        Map<String, String> services = new HashMap<>();
        for (String pkg : scanPackages.keySet()) {
            List<Class<?>> candidates = new ArrayList<>();
            for (ClassPath.ClassInfo info : classPath.getTopLevelClassesRecursive(pkg)) {
                Class<?> type = load(info.getName(), loader);
                if (type != null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    candidates.add(type);
                }
            }
            for (ClassPath.ClassInfo info : classPath.getTopLevelClasses(pkg)) {
                Class<?> service = load(info.getName(), loader);
                if (service == null || !service.isInterface()) {
                    continue;
                }
                List<Class<?>> impls = new ArrayList<>();
                for (Class<?> candidate : candidates) {
                    if (service.isAssignableFrom(candidate)) {
                        impls.add(candidate);
                    }
                }
                if (impls.size() == 1) {
                    services.put(service.getSimpleName(), impls.get(0).getName());
                } else if (impls.size() > 1) {
                    LOG.warn("service {} has {} implementations, not registered", service.getName(), impls.size());
                }
            }
        }
        return services;
    }

    public static <T> T createProxyService(Object service, Class<T> type) {
        return type.cast(service);
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            LOG.warn("class {} not loadable: {}", name, e.getMessage());
            return null;
        }
    }
}
