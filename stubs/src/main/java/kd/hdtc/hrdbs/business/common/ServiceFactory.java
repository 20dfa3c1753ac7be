/* Stand-in for the host platform (not part of the product): the hrdbs module's own service lookup (interface -> singleton implementation). */
package kd.hdtc.hrdbs.business.common;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.business.application.external.entity.ICtsQueryDynSourceEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.impl.CtsQueryDynSourceEntityServiceImpl;
import kd.hdtc.hrdbs.business.application.impl.metadata.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;

public class ServiceFactory {

    private static final Map<Class<?>, Class<?>> IMPLS = new HashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    static {
        IMPLS.put(IDynamicMetadataApplicationService.class, DynamicMetadataApplicationServiceImpl.class);
        IMPLS.put(ICtsQueryDynSourceEntityService.class, CtsQueryDynSourceEntityServiceImpl.class);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = INSTANCES.get(clazz);
        if (service == null) {
            Class<?> impl = IMPLS.get(clazz);
            if (impl == null) {
                throw new IllegalArgumentException("hrdbs ServiceFactory: no service for " + clazz.getName());
            }
            try {
                service = impl.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("hrdbs ServiceFactory: cannot create " + impl.getName(), e);
            }
            INSTANCES.put(clazz, service);
        }
        return (T) service;
    }
}
