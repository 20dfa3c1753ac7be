/*
 * Message-log status codes 0 to 3. Unlike OperateStatusEnum, 3 here means service exception, so
 * the two enums must not be swapped.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * @desc 消息记录日志状态（hrdi_msgrecordlog.operatestatus）
 */
public enum MsgRecordLogStatusEnum {

    /** 处理中 */
    PROCESSING("0"),
    /** 完成 */
    FINISH("1"),
    /** 错误 */
    ERROR("2"),
    /** 服务异常 */
    SERVICE_EXCEPTION("3");

    private final String code;

    MsgRecordLogStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
