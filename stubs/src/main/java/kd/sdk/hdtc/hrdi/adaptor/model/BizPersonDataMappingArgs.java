/* Stand-in for the host platform (not part of the product): arguments handed to IBizPersonDataMappingExtendUpdate. */
package kd.sdk.hdtc.hrdi.adaptor.model;

import java.io.Serializable;
import java.util.Map;

public class BizPersonDataMappingArgs implements Serializable {

    private String sourceDataKey;
    private String number;
    private String oldNumber;
    /** Keys personid, employeeid, depempid, cmpempid. */
    private Map<String, Long> personIdMap;

    public String getSourceDataKey() { return sourceDataKey; }
    public void setSourceDataKey(String sourceDataKey) { this.sourceDataKey = sourceDataKey; }
    public void setNumber(String number) { this.number = number; }
    public void setOldNumber(String oldNumber) { this.oldNumber = oldNumber; }
    public Map<String, Long> getPersonIdMap() { return personIdMap; }
    public void setPersonIdMap(Map<String, Long> personIdMap) { this.personIdMap = personIdMap; }
}
