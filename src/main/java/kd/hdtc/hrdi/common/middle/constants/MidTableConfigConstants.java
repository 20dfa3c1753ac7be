/*
 * Holds the length limit for generated mid-table entity numbers; the class cannot be instantiated.
 */
package kd.hdtc.hrdi.common.middle.constants;

/**
 * @desc 中间表配置常量
 */
public final class MidTableConfigConstants {

    /** 生成的中间表实体编码最大长度 */
    public static final int TABLE_NAME_MAX_LENGTH = 30;

    private MidTableConfigConstants() {
    }
}
