/* Stand-in for the host platform (not part of the product): a multi-language text (one current-language value; equal by text). */
package kd.bos.dataentity.entity;

import java.util.Objects;

public class LocaleString implements ILocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && Objects.equals(value, ((LocaleString) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
