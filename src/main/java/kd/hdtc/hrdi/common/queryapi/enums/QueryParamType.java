/*
 * Names the value data types a query condition can carry, each with a lowercase string code.
 */
package kd.hdtc.hrdi.common.queryapi.enums;

/**
 * @desc 查询条件值的数据类型
 */
public enum QueryParamType {

    STRING("string"),
    BOOLEAN("boolean"),
    DATE("date"),
    DATETIME("datetime"),
    LONG("long"),
    INTEGER("integer"),
    DECIMAL("decimal"),
    /**
     * This constant is referenced as QueryParamType.Number, and its code is "number".
     */
    Number("number"),
    DYNAMICOBJECT("dynamicobject");

    private final String code;

    QueryParamType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
