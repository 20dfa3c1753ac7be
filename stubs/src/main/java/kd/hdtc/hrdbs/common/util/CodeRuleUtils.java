/* Stand-in for the host platform (not part of the product): which entities have a numbering (code) rule. */
package kd.hdtc.hrdbs.common.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CodeRuleUtils {

    private static final Set<String> RULES = ConcurrentHashMap.newKeySet();

    /** Declares a code rule for the entity (tests and the example play the host's rule set-up). */
    public static void register(String entityNumber) {
        RULES.add(entityNumber);
    }

    public static void clear() {
        RULES.clear();
    }

    public static boolean isExist(String entityNumber) {
        return entityNumber != null && RULES.contains(entityNumber);
    }
}
