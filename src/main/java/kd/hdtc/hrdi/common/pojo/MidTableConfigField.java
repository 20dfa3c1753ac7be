/*
 * Describes one field row of a mid table configuration: the entity and property it refers to, an
 * alias, a default value and several boolean flags. All flags are primitive booleans, so any flag
 * never set reads false. Every string field stays null until it is set.
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * @desc 中间表配置字段（treeentryentity行）
 */
public class MidTableConfigField {

    /**
     * Primitive rather than Boolean, so a row built without calling the setter reports false
     * instead of null.
     */
    private boolean baseData;
    private String entityName;
    private String entityNumber;
    private boolean intField;
    private boolean mustInput;
    private String numberAlias;
    private String refProp;
    private boolean tableHead;
    private boolean validateExist;
    private boolean field;
    /**
     * Kept as text whatever the field's type, and null when nothing is configured.
     */
    private String defaultValue;

    public boolean isBaseData() {
        return baseData;
    }

    public void setBaseData(boolean baseData) {
        this.baseData = baseData;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean isIntField() {
        return intField;
    }

    public void setIntField(boolean intField) {
        this.intField = intField;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public String getRefProp() {
        return refProp;
    }

    public void setRefProp(String refProp) {
        this.refProp = refProp;
    }

    public boolean isTableHead() {
        return tableHead;
    }

    public void setTableHead(boolean tableHead) {
        this.tableHead = tableHead;
    }

    public boolean isValidateExist() {
        return validateExist;
    }

    public void setValidateExist(boolean validateExist) {
        this.validateExist = validateExist;
    }

    public void setField(boolean field) {
        this.field = field;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
