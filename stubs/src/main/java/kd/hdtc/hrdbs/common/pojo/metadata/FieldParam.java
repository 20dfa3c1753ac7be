/* Stand-in for the host platform (not part of the product): one field of a metadata generation request. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.Map;

public class FieldParam implements Serializable {

    /** Key of the generated field. */
    private String number;
    private String name;
    /** Key of the source field whose type the generated field copies. */
    private String oldNumber;
    private boolean basedata;
    private String basedataPropNumber;
    /** Entity that holds the source field. */
    private String basedataNumber;
    private String containerNumber;
    /** Start/end keys and names when the field stands for a date or time range. */
    private Map<String, Object> fieldRuleMap;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOldNumber() { return oldNumber; }
    public void setOldNumber(String oldNumber) { this.oldNumber = oldNumber; }
    public boolean isBasedata() { return basedata; }
    public void setBasedata(boolean basedata) { this.basedata = basedata; }
    public String getBasedataPropNumber() { return basedataPropNumber; }
    public void setBasedataPropNumber(String basedataPropNumber) { this.basedataPropNumber = basedataPropNumber; }
    public String getBasedataNumber() { return basedataNumber; }
    public void setBasedataNumber(String basedataNumber) { this.basedataNumber = basedataNumber; }
    public String getContainerNumber() { return containerNumber; }
    public void setContainerNumber(String containerNumber) { this.containerNumber = containerNumber; }
    public Map<String, Object> getFieldRuleMap() { return fieldRuleMap; }
    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) { this.fieldRuleMap = fieldRuleMap; }
}
