/*
 * Serializable content of one business-event message record: an event id, an entity number, a list
 * of business keys and an operation, each with a plain getter and setter.
 */
package kd.hdtc.hrdi.business.domain.monitor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 业务事件消息记录内容bean
 */
public class EventMsgRecordContentBean implements Serializable {

    /**
     * With a fixed serial version, stored or sent instances still deserialize after compatible
     * field changes; changing the value breaks reading records serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private String eventId;
    private String entityNumber;
    /**
     * The setter keeps the caller's list, so later changes to that list show through this bean;
     * null is allowed.
     */
    private List<String> businessKeys;
    private String operation;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getBusinessKeys() {
        return businessKeys;
    }

    public void setBusinessKeys(List<String> businessKeys) {
        this.businessKeys = businessKeys;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
