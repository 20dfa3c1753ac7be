/* Stand-in for the host platform (not part of the product): early-warning plug-in that writes out the warned rows. */
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnWriteOut {
    void writeOut(DynamicObjectCollection retMap, EarlyWarnContext context);
}
