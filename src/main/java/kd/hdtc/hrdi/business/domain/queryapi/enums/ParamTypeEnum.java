/*
 * Names parameter type codes as strings and maps a code string back to its constant.
 */
package kd.hdtc.hrdi.business.domain.queryapi.enums;

/**
 * @desc 参数类型枚举
 */
public enum ParamTypeEnum {

    /** boolean */
    BOOLEAN("boolean"),
    /** date */
    DATE("date"),
    /** string */
    STRING("string"),
    /** number */
    NUMBER("number"),
    /** enum */
    ENUM("enum"),
    /** mul_enum */
    MUL_ENUM("mul_enum"),
    /** dynamicObject */
    DYNAMICOBJECT("dynamicObject"),
    /** mul_dynamicObject */
    MUL_DYNAMICOBJECT("mul_dynamicObject"),
    /** basedata */
    BASEDATA("basedata"),
    /** other */
    OTHER("other");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match is exact and case-sensitive: for example, dynamicObject resolves to DYNAMICOBJECT
     * but dynamicobject does not. Null or any unmatched code returns OTHER, never null.
     */
    public static ParamTypeEnum getEnum(String paramType) {
        for (ParamTypeEnum paramEnum : ParamTypeEnum.values()) {
            if (paramEnum.getValue().equals(paramType)) {
                return paramEnum;
            }
        }
        return OTHER;
    }
}
