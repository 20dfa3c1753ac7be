/* Stand-in for the host platform (not part of the product): builds an empty metadata generation request. */
package kd.hdtc.hrdbs.common.util;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

public class MetadataGenParamUtils {

    /** A request with an empty header, no fields and operate type SAVE; the generator adds the system fields. */
    public static MetadataGenParam getDefaultParam() {
        MetadataGenParam param = new MetadataGenParam();
        param.setMetadataOperateTypeEnum(MetadataOperateTypeEnum.SAVE);
        return param;
    }
}
