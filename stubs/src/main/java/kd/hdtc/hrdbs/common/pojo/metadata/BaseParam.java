/* Stand-in for the host platform (not part of the product): header of a metadata generation request. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

public class BaseParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private String parentId;
    private String bizUnitId;
    private MetadataGenTypeEnum type;
    private String refEntityNumber;
    private String modelType;
    private String metadataName;
    private String metadataNumber;

    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getBizUnitId() { return bizUnitId; }
    public void setBizUnitId(String bizUnitId) { this.bizUnitId = bizUnitId; }
    public MetadataGenTypeEnum getType() { return type; }
    public void setType(MetadataGenTypeEnum type) { this.type = type; }
    public String getRefEntityNumber() { return refEntityNumber; }
    public void setRefEntityNumber(String refEntityNumber) { this.refEntityNumber = refEntityNumber; }
    public String getModelType() { return modelType; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public String getMetadataName() { return metadataName; }
    public void setMetadataName(String metadataName) { this.metadataName = metadataName; }
    public String getMetadataNumber() { return metadataNumber; }
    public void setMetadataNumber(String metadataNumber) { this.metadataNumber = metadataNumber; }
}
