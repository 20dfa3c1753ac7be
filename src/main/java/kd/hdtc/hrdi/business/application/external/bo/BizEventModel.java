/*
 * Plain holder of an entity number, its display name and a map of operation codes and names, with
 * getters and setters only; the setter keeps the map it is given, so later changes to that map
 * show through the getter.
 */
package kd.hdtc.hrdi.business.application.external.bo;

import java.util.Map;

/**
 * @desc 业务事件模型：实体及其操作编码与名称
 */
public class BizEventModel {

    private String entityNumber;
    private String entityName;
    private Map<String, String> opCodeNameMap;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Map<String, String> getOpCodeNameMap() {
        return opCodeNameMap;
    }

    public void setOpCodeNameMap(Map<String, String> opCodeNameMap) {
        this.opCodeNameMap = opCodeNameMap;
    }
}
