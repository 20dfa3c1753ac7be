/* Stand-in for the host platform (not part of the product): header of a metadata generation request. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

public class BaseParam implements Serializable {

    private String parentId;
    private String bizUnitId;
    private MetadataGenTypeEnum type;
    private String refEntityNumber;
    private String modelType;
    private String metadataName;
    private String metadataNumber;

    public void setParentId(String parentId) { this.parentId = parentId; }
    public void setBizUnitId(String bizUnitId) { this.bizUnitId = bizUnitId; }
    public void setType(MetadataGenTypeEnum type) { this.type = type; }
    public String getRefEntityNumber() { return refEntityNumber; }
    public void setRefEntityNumber(String refEntityNumber) { this.refEntityNumber = refEntityNumber; }
    public void setModelType(String modelType) { this.modelType = modelType; }
    public String getMetadataName() { return metadataName; }
    public void setMetadataName(String metadataName) { this.metadataName = metadataName; }
    public String getMetadataNumber() { return metadataNumber; }
    public void setMetadataNumber(String metadataNumber) { this.metadataNumber = metadataNumber; }
}
