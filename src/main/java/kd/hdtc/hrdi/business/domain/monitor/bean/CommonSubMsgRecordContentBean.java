/*
 * Serializable holder for one submitted message: a task number, a message sub-number, a data
 * entity number and the list of changed data ids. MsgRecordLogEntityServiceImpl serialises the
 * whole bean to JSON as a message record's content and uses its number as that record's message
 * number.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通用提交消息记录内容bean
 *
 */
public class CommonSubMsgRecordContentBean implements Serializable {

    /**
     * 任务号
     */
    private String number;


    /**
     * 任务提交消息子号
     */
    private String msgSubNo;

    /**
     * 数据实体
     */
    private String entityNumber;

    /**
     * 变更数据id列表
     */
    private List<Long> idList;


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
