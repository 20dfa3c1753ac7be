/* Stand-in for the host platform (not part of the product): privacy masking of displayed values; no masking rule exists in the stand-in, so values pass unchanged. */
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PrivacyCenterServiceHelper {
    public static Object getDesensitizeValue(IDataEntityProperty property, String lang, String scene,
                                             DynamicObject dataEntity, Object value) {
        return value;
    }
}
