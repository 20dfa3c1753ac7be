/* Stand-in for the host platform (not part of the product): numbering by coding rules (a running number per entity that has a rule). */
package kd.bos.servicehelper.coderule;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.CodeRuleUtils;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> SEQ = new ConcurrentHashMap<>();

    /** The next number of the entity's rule, e.g. "MSGSUBSCRIBER-000001"; null when the entity has no rule. */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        if (!CodeRuleUtils.isExist(entityNumber)) {
            return null;
        }
        long n = SEQ.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return String.format(Locale.ROOT, "%s-%06d", entityNumber.substring(entityNumber.indexOf('_') + 1).toUpperCase(Locale.ROOT), n);
    }
}
