/*
 * Warning state of an integration log, with code 1 for pending and 2 for warned; no code 0 is
 * defined.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * @desc 集成日志预警状态（hrdi_intlog.warnstatus）
 */
public enum WarnStatusEnum {

    /** 待预警 */
    PENDING_WARNING("1"),
    /** 已预警 */
    WARNED("2");

    private final String code;

    WarnStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
