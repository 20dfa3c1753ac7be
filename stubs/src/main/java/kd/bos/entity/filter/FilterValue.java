/* Stand-in for the host platform (not part of the product): one value of a filter row. */
package kd.bos.entity.filter;

public class FilterValue {
    private Object value;

    public FilterValue() {
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
