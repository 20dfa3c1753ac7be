/* Stand-in for the host platform (not part of the product): a text with a value for the current language. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);
}
