/* Stand-in for the host platform (not part of the product): the languages and the current one. */
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE), en_US(Locale.US), zh_TW(Locale.TRADITIONAL_CHINESE);

    private static volatile Lang current = zh_CN;
    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public static Lang get() {
        return current;
    }

    public static void set(Lang lang) {
        current = lang == null ? zh_CN : lang;
    }

    public String getLangTag() {
        return name().replace('_', '-');
    }

    public Locale getLocale() {
        return locale;
    }
}
