/* Stand-in for the host platform (not part of the product): early-warning plug-in choosing the receivers. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnCustomReceiver {
    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] earlyWarnBizObjSet);
}
