/*
 * Extends the common submission bean with a delete flag, the caller, a variation type, the names
 * of the changed person entities and a FourFloorPersonIdEntry. savePersonSubMsgRecordLog
 * serialises the whole object, inherited fields included, into one record's content. It takes the
 * message number from the inherited number and sets the message type to "2". All fields are plain
 * properties that only the setters change.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.io.Serializable;
import java.util.List;

import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员提交消息记录内容bean
 *
 */
public class PersonSubMsgRecordContentBean extends CommonSubMsgRecordContentBean implements Serializable {

    /**
     * 是否删除
     */
    private boolean delete;

    /**
     * 调用方
     */
    private String caller;

    /**
     * 变动类型
     */
    private String variationType;

    /**
     * 变更的数据实体
     */
    private List<String> changePersonEntityList;

    /**
     * 四层人员id映射
     */
    private FourFloorPersonIdEntry fourFloorPersonIdEntry;

    /**
     * Being a primitive, the flag reads false until setDelete(true) is called, unlike the other
     * fields here, which stay null until set.
     */
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getVariationType() {
        return variationType;
    }

    public void setVariationType(String variationType) {
        this.variationType = variationType;
    }

    public List<String> getChangePersonEntityList() {
        return changePersonEntityList;
    }

    public void setChangePersonEntityList(List<String> changePersonEntityList) {
        this.changePersonEntityList = changePersonEntityList;
    }

    public FourFloorPersonIdEntry getFourFloorPersonIdEntry() {
        return fourFloorPersonIdEntry;
    }

    public void setFourFloorPersonIdEntry(FourFloorPersonIdEntry fourFloorPersonIdEntry) {
        this.fourFloorPersonIdEntry = fourFloorPersonIdEntry;
    }
}
