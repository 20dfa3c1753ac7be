/* Stand-in for the host platform (not part of the product): calls the registered extension plug-ins and/or the default. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultPlugin;
    private final List<T> plugins;

    public HRPluginProxy(T defaultPlugin, List<T> plugins) {
        this.defaultPlugin = defaultPlugin;
        this.plugins = plugins;
    }

    /** Calls every registered plug-in; only when none is registered, calls the default. One result per call. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (plugins.isEmpty()) {
            callDefault(call, results);
        } else {
            plugins.forEach(p -> results.add(call.apply(p)));
        }
        return results;
    }

    /** Calls the registered plug-ins first, then the default. */
    public <R> List<R> callBefore(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(p -> results.add(call.apply(p)));
        callDefault(call, results);
        return results;
    }

    /** Calls the default first, then the registered plug-ins. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        callDefault(call, results);
        plugins.forEach(p -> results.add(call.apply(p)));
        return results;
    }

    private <R> void callDefault(Function<T, R> call, List<R> results) {
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
    }
}
