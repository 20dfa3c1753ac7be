/*
 * Integration-log status codes 0 to 4: processing, then all, part or none of the rows succeeding,
 * then service exception.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * @desc 集成日志操作状态（hrdi_intlog.operatestatus）
 */
public enum OperateStatusEnum {

    /** 处理中 */
    PROCCESSING("0"),
    /** 全部成功 */
    ALL_SUCCESS("1"),
    /** 部分成功 */
    PARTIALL_SUCCESS("2"),
    /** 全部失败 */
    ALL_FAIL("3"),
    /** 服务异常 */
    SERVICE_EXCEPTION("4");

    private final String code;

    OperateStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
