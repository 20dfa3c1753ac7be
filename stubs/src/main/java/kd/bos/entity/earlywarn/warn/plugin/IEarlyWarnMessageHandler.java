/* Stand-in for the host platform (not part of the product): early-warning plug-in building the message object. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;

public interface IEarlyWarnMessageHandler {
    YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumberList);

    EarlyWarnMessageInfo singleMessageBuilder(DynamicObject obj, EarlyWarnContext context);

    EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context);
}
