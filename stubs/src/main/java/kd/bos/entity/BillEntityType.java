/* Stand-in for the host platform (not part of the product): the type of a bill entity. */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    /** The bill number field: "billno" when present, else "number". */
    public String getBillNo() {
        return getProperty("billno") != null ? "billno" : "number";
    }
}
