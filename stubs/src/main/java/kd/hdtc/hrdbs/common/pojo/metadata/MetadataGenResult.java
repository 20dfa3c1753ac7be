/* Stand-in for the host platform (not part of the product): outcome of a metadata generation. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetadataGenResult implements Serializable {

    private boolean success;
    private int errorCode;
    private List<String> msgList = new ArrayList<>();

    public static MetadataGenResult ok() {
        MetadataGenResult r = new MetadataGenResult();
        r.success = true;
        return r;
    }

    public static MetadataGenResult fail(int errorCode, List<String> msgList) {
        MetadataGenResult r = new MetadataGenResult();
        r.errorCode = errorCode;
        r.msgList = msgList;
        return r;
    }

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<String> getMsgList() { return msgList; }
}
