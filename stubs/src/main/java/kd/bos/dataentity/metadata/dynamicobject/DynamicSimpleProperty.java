/* Stand-in for the host platform (not part of the product): a property holding a plain value, coerced to its property type on set. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.lang.Lang;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    protected boolean encrypt;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    @Override
    public Object createDefault(DynamicObject owner) {
        Class<?> t = propertyType;
        if (t == String.class) {
            return "";
        } else if (t == LocaleString.class) {
            return new LocaleString("");
        } else if (t == Boolean.class || t == boolean.class) {
            return Boolean.FALSE;
        } else if (t == Long.class || t == long.class) {
            return 0L;
        } else if (t == Integer.class || t == int.class) {
            return 0;
        } else if (t == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        return null;
    }

    @Override
    public Object convert(Object v) {
        return convert(v, propertyType);
    }

    /** Converts v to type t where a sensible conversion exists; otherwise returns v unchanged. */
    public static Object convert(Object v, Class<?> t) {
        if (t == LocaleString.class && v instanceof Map) {
            v = ((Map<?, ?>) v).get(Lang.get().name()); // a text per locale: the current language's
        }
        if (v == null || t == Object.class || t.isInstance(v)) {
            return v;
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        String s = v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : String.valueOf(v).trim();
        boolean blank = s == null || s.isEmpty();
        if (t == String.class) {
            return s;
        } else if (t == LocaleString.class) {
            return new LocaleString(s);
        } else if (t == Long.class || t == long.class) {
            return v instanceof Number ? (Object) ((Number) v).longValue() : blank ? null : (Object) new BigDecimal(s).longValue();
        } else if (t == Integer.class || t == int.class) {
            return v instanceof Number ? (Object) ((Number) v).intValue() : blank ? null : (Object) new BigDecimal(s).intValue();
        } else if (t == BigDecimal.class) {
            return blank ? null : new BigDecimal(s);
        } else if (t == Boolean.class || t == boolean.class) {
            return v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (t == Date.class && v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return v;
    }
}
