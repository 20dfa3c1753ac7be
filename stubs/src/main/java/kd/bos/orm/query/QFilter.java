/* Stand-in for the host platform (not part of the product): a query condition (property, operator, value) with nested and/or,
 * evaluated in memory by MemoryStore. and/or append to the receiver and return it. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{Boolean.TRUE, filter});
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{Boolean.FALSE, filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter f = new QFilter(property, cp, value);
        for (Object[] n : nests) {
            f.nests.add(new Object[]{n[0], ((QFilter) n[1]).copy()});
        }
        return f;
    }

    /** Evaluates left to right: ((this op1 f1) op2 f2)...; paths resolves a property to its candidate values. */
    public boolean test(Function<String, List<Object>> paths) {
        boolean r = testSelf(paths);
        for (Object[] n : nests) {
            boolean and = (Boolean) n[0];
            if (and && r) {
                r = ((QFilter) n[1]).test(paths);
            } else if (!and && !r) {
                r = ((QFilter) n[1]).test(paths);
            }
        }
        return r;
    }

    private boolean testSelf(Function<String, List<Object>> paths) {
        if (property == null || property.isEmpty() || "1".equals(property)) {
            return !"!=".equals(cp) && !"<>".equals(cp) || !"1".equals(String.valueOf(value));
        }
        List<Object> vals = paths.apply(property);
        if (vals == null || vals.isEmpty()) {
            vals = Collections.singletonList(null);
        }
        for (Object v : vals) {
            if (testValue(norm(v))) {
                return true;
            }
        }
        return false;
    }

    private boolean testValue(Object v) {
        switch (cp) {
            case "=":
            case "==":
                return eq(v, value);
            case "!=":
            case "<>":
                return !eq(v, value);
            case ">":
                return v != null && cmp(v, value) > 0;
            case ">=":
                return v != null && cmp(v, value) >= 0;
            case "<":
                return v != null && cmp(v, value) < 0;
            case "<=":
                return v != null && cmp(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && like(String.valueOf(v), String.valueOf(norm(value)));
            case "not like":
                return v == null || !like(String.valueOf(v), String.valueOf(norm(value)));
            case "ftlike":
            case "match":
                return v != null && String.valueOf(v).toLowerCase(Locale.ROOT)
                        .contains(String.valueOf(norm(value)).replace("%", "").toLowerCase(Locale.ROOT));
            case "is null":
                return isBlank(v);
            case "is not null":
                return !isBlank(v);
            default:
                throw new UnsupportedOperationException("stand-in: QFilter operator " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object o : values(value)) {
            if (eq(v, o)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> r = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                r.add(java.lang.reflect.Array.get(value, i));
            }
            return r;
        }
        return Collections.singletonList(value);
    }

    private static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    private static boolean isBlank(Object v) {
        return v == null || v instanceof String && ((String) v).isEmpty();
    }

    /** Equality across Long/Integer/BigDecimal/digit strings, booleans vs "1"/"0"/"true", objects by pk, null == "". */
    public static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (isBlank(a) || isBlank(b)) {
            return isBlank(a) && isBlank(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date)) {
            return x.compareTo(y) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** Ordering: numbers numerically (also against digit strings), dates by time, two strings lexically. */
    public static int cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date)) {
            return x.compareTo(y);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = String.valueOf(v).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal num(Object v) {
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("\\s*-?\\d+(\\.\\d+)?\\s*")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (value != null) {
            sb.append(' ').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : norm(value));
        }
        for (Object[] n : nests) {
            sb.append((Boolean) n[0] ? " AND (" : " OR (").append(n[1]).append(')');
        }
        return sb.toString();
    }
}
