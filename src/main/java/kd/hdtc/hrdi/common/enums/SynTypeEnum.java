/*
 * Two sync types with codes 0 and 1: a new sync, or a manual retry from the mid table.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * @desc 同步类型
 */
public enum SynTypeEnum {

    /** 新增同步 */
    NEW("0"),
    /** 中间表手工重试 */
    MIDDLE_MANUAL_RETRY("1");

    private final String code;

    SynTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
