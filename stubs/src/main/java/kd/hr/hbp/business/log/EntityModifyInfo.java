/* Stand-in for the host platform (not part of the product): the changed fields of one record. */
package kd.hr.hbp.business.log;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModifyInfo implements Serializable {

    private String keyID;
    private String caption;
    /** "+" for a new record, "-" for a deleted one, null for an update. */
    private String flag;
    private Map<String, FieldModifyInfo> fields = new LinkedHashMap<>();

    public void addField(String name, FieldModifyInfo info) {
        fields.put(name, info);
    }

    /** True when no field changed. */
    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public String getKeyID() { return keyID; }
    public void setKeyID(String keyID) { this.keyID = keyID; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public Map<String, FieldModifyInfo> getFields() { return fields; }
}
