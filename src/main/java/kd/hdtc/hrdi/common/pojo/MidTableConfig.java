/*
 * Holds a mid table configuration: the mid entity number, the entity number and the list of field
 * settings.
 */
package kd.hdtc.hrdi.common.pojo;

import java.util.List;

/**
 * @desc 中间表配置
 */
public class MidTableConfig {

    private String midEntityNumber;
    private String entityNumber;
    /**
     * The setter stores the list it receives and the getter returns that same reference, so a
     * change made through either side is seen by the other.
     */
    private List<MidTableConfigField> fieldConfigList;

    public void setMidEntityNumber(String midEntityNumber) {
        this.midEntityNumber = midEntityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<MidTableConfigField> getFieldConfigList() {
        return fieldConfigList;
    }

    public void setFieldConfigList(List<MidTableConfigField> fieldConfigList) {
        this.fieldConfigList = fieldConfigList;
    }
}
