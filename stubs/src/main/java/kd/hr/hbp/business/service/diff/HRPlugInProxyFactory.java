/* Stand-in for the host platform (not part of the product): extension-point registry; builds proxies over the registered plug-ins and a default. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    /** Registers an extension plug-in for an extension point (by convention the interface's full name). */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void clear() {
        PLUGINS.clear();
    }

    /**
     * A proxy over the plug-ins registered for extPointName (those implementing pluginClass),
     * with defaultPlugin as fallback. The filter is accepted for signature compatibility and ignored.
     */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> pluginClass, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        List<Object> registered = PLUGINS.get(extPointName);
        if (registered != null) {
            for (Object plugin : registered) {
                if (pluginClass.isInstance(plugin)) {
                    plugins.add(pluginClass.cast(plugin));
                }
            }
        }
        return new HRPluginProxy<>(defaultPlugin, plugins);
    }
}
