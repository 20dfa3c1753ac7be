/* Stand-in for the host platform (not part of the product): a flex (auxiliary) field; value kept as set. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class FlexProp extends DynamicComplexProperty {
    protected String basePropertyKey;

    public String getBasePropertyKey() {
        return basePropertyKey;
    }
}
