/* Stand-in for the host platform (not part of the product): outcome of a metadata generation. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean success;
    private int errorCode;
    private List<String> msgList = new ArrayList<>();
    private String metadataNumber;

    public static MetadataGenResult ok(String metadataNumber) {
        MetadataGenResult r = new MetadataGenResult();
        r.success = true;
        r.metadataNumber = metadataNumber;
        return r;
    }

    public static MetadataGenResult fail(int errorCode, List<String> msgList) {
        MetadataGenResult r = new MetadataGenResult();
        r.errorCode = errorCode;
        r.msgList = msgList;
        return r;
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public List<String> getMsgList() { return msgList; }
    public void setMsgList(List<String> msgList) { this.msgList = msgList; }
    public String getMetadataNumber() { return metadataNumber; }
    public void setMetadataNumber(String metadataNumber) { this.metadataNumber = metadataNumber; }
}
