/* Stand-in for the host platform (not part of the product): a metadata generation request. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

public class MetadataGenParam implements Serializable {

    private final BaseParam baseParam = new BaseParam();
    private List<FieldParam> fieldParamList = new ArrayList<>();
    private MetadataOperateTypeEnum metadataOperateTypeEnum = MetadataOperateTypeEnum.SAVE;

    public BaseParam getBaseParam() { return baseParam; }
    public List<FieldParam> getFieldParamList() { return fieldParamList; }
    public void setFieldParamList(List<FieldParam> fieldParamList) { this.fieldParamList = fieldParamList; }
    public MetadataOperateTypeEnum getMetadataOperateTypeEnum() { return metadataOperateTypeEnum; }
    public void setMetadataOperateTypeEnum(MetadataOperateTypeEnum e) { this.metadataOperateTypeEnum = e; }
}
