/*
 * Immutable row describing one OpenAPI request or response parameter. The constructor sets all
 * seven values once, and after that they are only read. The flags mulValue, level and must are
 * string codes, not booleans or numbers.
 */
package kd.hdtc.hrdi.common.pojo;

/**
 * @desc 生成OpenAPI时的一行参数（请求体或响应）
 */
public class OpenApiEntry {

    private final String paramName;
    private final String paramType;
    /** 是否多值："1"是，"0"否 */
    private final String mulValue;
    /** 层级："1"顶层，"2"下级 */
    private final String level;
    private final String paramDes;
    /** 是否必填："1"是，"0"否 */
    private final String must;
    private final String example;

    /**
     * All seven parameters are Strings, so swapping two of them, for example paramDes and must,
     * still compiles.
     */
    public OpenApiEntry(String paramName, String paramType, String mulValue, String level, String paramDes,
                        String must, String example) {
        this.paramName = paramName;
        this.paramType = paramType;
        this.mulValue = mulValue;
        this.level = level;
        this.paramDes = paramDes;
        this.must = must;
        this.example = example;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public String getMulValue() {
        return mulValue;
    }

    public String getLevel() {
        return level;
    }

    public String getParamDes() {
        return paramDes;
    }

    public String getMust() {
        return must;
    }

    public String getExample() {
        return example;
    }
}
