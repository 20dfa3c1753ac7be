/* Stand-in for the host platform (not part of the product): an enabled language (number and name). */
package kd.bos.inte.api;

public class EnabledLang {
    private final String number;
    private final String name;

    public EnabledLang(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
