/*
 * Two link states, with the string codes of the state field. There is only a getter and no lookup
 * by code.
 */
package kd.hdtc.hrdi.common.apilink.enums;

/**
 * @desc 开放协同链接状态（hrdi_apilinkconfig.state）
 */
public enum APILinkStateEnum {

    /** 正常 */
    ACTIVE("1"),
    /** 异常 */
    EXCEPTION("2");

    private final String code;

    APILinkStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
