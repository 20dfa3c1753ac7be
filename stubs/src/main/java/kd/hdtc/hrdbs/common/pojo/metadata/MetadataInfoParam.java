/* Stand-in for the host platform (not part of the product): an entity's key field and the fields to query for it. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataInfoParam implements Serializable {

    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private String uniqueFieldKey;
    private List<String> queryFileNameList = new ArrayList<>();

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getUniqueFieldKey() { return uniqueFieldKey; }
    public void setUniqueFieldKey(String uniqueFieldKey) { this.uniqueFieldKey = uniqueFieldKey; }
    public List<String> getQueryFileNameList() { return queryFileNameList; }
    public void setQueryFileNameList(List<String> queryFileNameList) { this.queryFileNameList = queryFileNameList; }
}
