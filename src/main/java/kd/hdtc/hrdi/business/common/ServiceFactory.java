/*
 * Maps a service interface's simple name to an implementation class and returns an instance of it,
 * wrapped in a proxy of the requested interface. The name-to-class map is filled once, on the
 * first lookup, by scanning the listed packages. getService returns the platform's singleton for
 * the class, while createInstance makes a new object. An unknown name raises a RuntimeException
 * that carries the name.
 */
package kd.hdtc.hrdi.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;

/**
 * hric服务工厂
 *
 */
public class ServiceFactory {
    private static final Log LOG = LogFactory.getLog(ServiceFactory.class);
    /**
     * The map is written only inside the locked init. Because inited is volatile and set after
     * putAll, any thread that reads inited as true also sees the filled map.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();
    private static volatile boolean inited = false;

    /**
     * The keys are the packages to scan, and every value is an empty string.
     */
    private static final Map<String, String> SCAN_PACKAGE_MAP = ImmutableMap.<String, String>builder()
            .put("kd.hdtc.hrdi.business.application.external", "")
            .put("kd.hdtc.hrdi.business.application.external.entity", "")
            .put("kd.hdtc.hrdi.business.application.service", "")
            .put("kd.hdtc.hrdi.business.application.service.intgovern", "")
            .put("kd.hdtc.hrdi.business.application.service.middle", "")
            .put("kd.hdtc.hrdi.business.domain.middle", "")
            .put("kd.hdtc.hrdi.business.domain.middle.entity", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor.entity", "")
            .put("kd.hdtc.hrdi.business.domain.config", "")
            .put("kd.hdtc.hrdi.business.domain.config.entity", "")
            .put("kd.hdtc.hrdi.business.domain.intgovern", "")
            .put("kd.hdtc.hrdi.business.domain.intgovern.entity", "")
            .put("kd.hdtc.hrdi.business.domain.datamapping", "")
            .put("kd.hdtc.hrdi.business.domain.datamapping.entity", "")
            .put("kd.hdtc.hrdi.business.domain.common", "")
            .put("kd.hdtc.hrdi.business.domain.intserviceconfig", "")
            .put("kd.hdtc.hrdi.business.domain.intserviceconfig.entity", "")
            .put("kd.hdtc.hrdi.business.domain.monitor", "")
            .put("kd.hdtc.hrdi.business.domain.monitor.entity", "")
            .put("kd.hdtc.hrdi.business.domain.adaptor.basedata", "")
            .put("kd.hdtc.hrdi.business.domain.apilink", "")
            .put("kd.hdtc.hrdi.business.domain.apilink.entity", "")
            // 黑名单开始
            .put("kd.hdtc.hrdi.business.domain.blacklist", "")
            .put("kd.hdtc.hrdi.business.domain.blacklist.entity", "")
            // 黑名单结束
            .put("kd.hdtc.hrdi.business.domain.queryapi", "")
            .put("kd.hdtc.hrdi.business.domain.queryapi.entity", "")
            .build();

    // 首次使用时扫描包并初始化服务映射（双重检查加锁）
    private static void initServiceMap() {
        // The first check avoids the lock once init is done. The second, inside the lock, makes
        // only the first of several concurrent callers run the scan.
        if (!inited) {
            synchronized (ServiceFactory.class) {
                if (!inited) {
                    SERVICE_MAP.putAll(ServiceFactoryUtils.getServiceInfo(SCAN_PACKAGE_MAP));
                    inited = true;
                    LOG.info("ServiceFactory inited, {} service inited", SERVICE_MAP.size());
                }
            }
        }
    }

    /**
     * Only the simple name of clazz is used as the key, for example IMidTableConfigDomainService,
     * so its package plays no part in the lookup.
     */
    public static <T> T getService(Class<T> clazz) {
        return ServiceFactoryUtils.createProxyService(getService(clazz.getSimpleName()), clazz);
    }


    /**
     * Creates a new implementation object on each call instead of the shared singleton.
     */
    public static <T> T createInstance(Class<T> clazz) {
        return ServiceFactoryUtils.createProxyService(TypesContainer.createInstance(getServiceName(clazz.getSimpleName())), clazz);
    }

    /**
     * Returns the registered singleton untyped and without the proxy wrapper.
     */
    public static Object getService(String serviceName) {
        return TypesContainer.getOrRegisterSingletonInstance(getServiceName(serviceName));
    }

    private static String getServiceName(String serviceName) {
        initServiceMap();
        String className = SERVICE_MAP.get(serviceName);
        // The name is missing from the scanned map, so no implementation class is known.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到",
                    "ServiceFactory_0", "hrmp-hric-common", new Object[0]), serviceName));
        }
        return className;
    }

}
