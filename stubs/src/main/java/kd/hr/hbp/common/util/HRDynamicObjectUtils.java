/* Stand-in for the host platform (not part of the product): data object helpers. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

public class HRDynamicObjectUtils {
    /** Copies the values of same-named properties (not primary keys); entry rows into new rows. */
    public static void copy(DynamicObject src, DynamicObject dst) {
        DynamicObjectUtils.copy(src, dst);
    }
}
