/* Stand-in for the host platform (not part of the product): old and new value of one changed field. */
package kd.hr.hbp.business.log;

import java.io.Serializable;

public class FieldModifyInfo implements Serializable {

    private Object oldValue;
    private Object newValue;
    private String displayName;

    public FieldModifyInfo() {
    }

    public FieldModifyInfo(Object oldValue, Object newValue, String displayName) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.displayName = displayName;
    }

    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
    public String getDisplayName() { return displayName; }
}
