/*
 * One dropdown option of an enum field: a value string, and a name typed as Object, so the name
 * need not be a plain string.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

/**
 * @desc 枚举字段的下拉项
 */
public class QueryEnumField {

    private Object name;
    private String value;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
