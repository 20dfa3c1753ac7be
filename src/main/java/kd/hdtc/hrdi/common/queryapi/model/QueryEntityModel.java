/*
 * Describes one entity taking part in a query API: its number, its display name and whether it is
 * the main entity.
 */
package kd.hdtc.hrdi.common.queryapi.model;

/**
 * @desc 查询API参与查询的实体
 */
public class QueryEntityModel {

    private String entityNumber;
    private String entityName;
    /**
     * Primitive field, so an entity never marked as main reads false.
     */
    private boolean mainEntity;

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

    public boolean getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(boolean mainEntity) {
        this.mainEntity = mainEntity;
    }
}
