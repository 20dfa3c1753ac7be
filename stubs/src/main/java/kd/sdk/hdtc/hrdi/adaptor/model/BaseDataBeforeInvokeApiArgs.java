/* Stand-in for the host platform (not part of the product): arguments handed to IBaseDataBeforeInvokeApiExtend. */
package kd.sdk.hdtc.hrdi.adaptor.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BaseDataBeforeInvokeApiArgs implements Serializable {

    private String entityNumber;
    private String operation;
    private List<Map<String, Object>> dataList;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public List<Map<String, Object>> getDataList() { return dataList; }
    public void setDataList(List<Map<String, Object>> dataList) { this.dataList = dataList; }
}
