/* Stand-in for the host platform (not part of the product): where a generated query entity is filed. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;

public class QueryMetadataGenParam implements Serializable {

    private String currentBizAppNumber;
    private String currentUnitId;

    public String getCurrentBizAppNumber() { return currentBizAppNumber; }
    public void setCurrentBizAppNumber(String currentBizAppNumber) { this.currentBizAppNumber = currentBizAppNumber; }
    public void setCurrentUnitId(String currentUnitId) { this.currentUnitId = currentUnitId; }
}
