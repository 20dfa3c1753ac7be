/*
 * Holds the cap on rows written to the mid table in one write; the class cannot be instantiated.
 */
package kd.hdtc.hrdi.common;

/**
 * @desc 集成应用常量
 */
public final class HRDIAppConstants {

    /** 单次写入中间表的最大数据量（与提示文本中的10000保持一致） */
    public static final int ONE_WRITE_MAX_COUNT = 10000;

    private HRDIAppConstants() {
    }
}
