/*
 * Lists the three ways query conditions are combined, each with its own string code.
 */
package kd.hdtc.hrdi.common.queryapi.enums;

/**
 * @desc 查询条件组合方式
 */
public enum QueryConditionExpressType {

    /** 全部满足 */
    AND("0"),
    /** 任一满足 */
    OR("1"),
    /** 自定义表达式 */
    CUSTOM("2");

    private final String code;

    QueryConditionExpressType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取组合方式，未知编码（含null）按AND处理
     */
    public static QueryConditionExpressType getExpressType(String code) {
        // Scans the three constants in declaration order. "1" returns OR. A null or unmatched code
        // such as "9" matches no constant and falls through to AND.
        for (QueryConditionExpressType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return AND;
    }
}
