/* Stand-in for the host platform (not part of the product): one application log record. */
package kd.hr.hbp.business.log;

import java.io.Serializable;
import java.util.Date;

public class AppLogInfo implements Serializable {

    private Long userID;
    private String bizAppID;
    private String bizObjID;
    private Date opTime;
    private String opName;
    private String modifyBillID;
    private String modifyBillNo;
    private String modifyContent;

    public Long getUserID() { return userID; }
    public void setUserID(Long userID) { this.userID = userID; }
    public String getBizAppID() { return bizAppID; }
    public void setBizAppID(String bizAppID) { this.bizAppID = bizAppID; }
    public String getBizObjID() { return bizObjID; }
    public void setBizObjID(String bizObjID) { this.bizObjID = bizObjID; }
    public Date getOpTime() { return opTime; }
    public void setOpTime(Date opTime) { this.opTime = opTime; }
    public void setOpName(String opName) { this.opName = opName; }
    public String getModifyBillID() { return modifyBillID; }
    public void setModifyBillID(String modifyBillID) { this.modifyBillID = modifyBillID; }
    public String getModifyBillNo() { return modifyBillNo; }
    public void setModifyBillNo(String modifyBillNo) { this.modifyBillNo = modifyBillNo; }
    public String getModifyContent() { return modifyContent; }
    public void setModifyContent(String modifyContent) { this.modifyContent = modifyContent; }
}
