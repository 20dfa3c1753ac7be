/* Stand-in for the host platform (not part of the product): the current language (the stand-in runs in one). */
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public static Lang get() {
        return zh_CN;
    }

    public String getLangTag() {
        return name().replace('_', '-');
    }

    public Locale getLocale() {
        return locale;
    }
}
