/* Stand-in for the host platform (not part of the product): numbering by coding rules. */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        throw new UnsupportedOperationException("stand-in: CodeRuleServiceHelper.getNumber");
    }
}
