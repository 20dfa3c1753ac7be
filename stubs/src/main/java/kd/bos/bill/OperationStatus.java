/* Stand-in for the host platform (not part of the product): the status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    EDIT(1), VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
