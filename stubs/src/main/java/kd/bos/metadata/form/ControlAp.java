/* Stand-in for the host platform (not part of the product): a control on a form layout. */
package kd.bos.metadata.form;

public class ControlAp<T> {
    private String key;

    public ControlAp() {
    }

    public ControlAp(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
