/* Stand-in for the host platform (not part of the product): display values of flex (auxiliary) fields. */
package kd.bos.form.flex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatUtils {
    public static Object getListDisplayValue(DynamicObject row, FlexProp flexProp, String basePropertyKey) {
        // Always throws in this stub, unlike the platform, which returns the display value.
        throw new UnsupportedOperationException("stand-in: FlexValueFormatUtils.getListDisplayValue");
    }
}
