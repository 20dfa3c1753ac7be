/* Stand-in for the host platform (not part of the product): early-warning plug-in building the message text. */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnMessageCompiler {
    String getSingleMessage(String expression, List<String> fields, DynamicObject obj, EarlyWarnContext context);

    String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context);
}
