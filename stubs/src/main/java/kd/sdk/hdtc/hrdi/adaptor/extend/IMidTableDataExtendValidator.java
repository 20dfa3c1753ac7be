/* Stand-in for the host platform (not part of the product): extension point validating mid-table rows. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IMidTableDataExtendValidator {

    /** Error messages keyed by mid-table row id; null or empty when all rows pass. */
    Map<Long, String> validate(List<DynamicObject> dynList);
}
