/*
 * Carries one query condition entirely as strings: a name, the parameter it tests, the operator
 * text, the value with its type and data type, and a display form of the value.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

/**
 * @desc 一条查询条件
 */
public class QueryCondition {

    private String name;
    private String param;
    private String operators;
    /**
     * Always text, even for numbers and dates; for example, 5 is held as "5", so any conversion
     * happens outside this class.
     */
    private String value;
    private String valueType;
    private String valueDataType;
    private String displayValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(String valueDataType) {
        this.valueDataType = valueDataType;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
