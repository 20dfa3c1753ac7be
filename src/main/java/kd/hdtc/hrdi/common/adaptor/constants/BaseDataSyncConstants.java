/*
 * Holds an immutable set of the operation keys enable and disable; callers test membership, and
 * Guava's ImmutableSet rejects any change.
 */
package kd.hdtc.hrdi.common.adaptor.constants;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * @desc 基础数据同步常量
 */
public final class BaseDataSyncConstants {

    /** 由管控基础数据处理器执行的操作 */
    public static final Set<String> CTRL_BASEDATA_OP_SET = ImmutableSet.of("enable", "disable");

    private BaseDataSyncConstants() {
    }
}
