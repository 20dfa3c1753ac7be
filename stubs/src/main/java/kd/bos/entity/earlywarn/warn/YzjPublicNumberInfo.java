/* Stand-in for the host platform (not part of the product): a public messaging account a warning may be sent from. */
package kd.bos.entity.earlywarn.warn;

public class YzjPublicNumberInfo {
    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
