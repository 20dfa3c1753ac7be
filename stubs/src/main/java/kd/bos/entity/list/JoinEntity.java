/* Stand-in for the host platform (not part of the product): an entity joined into a query entity. */
package kd.bos.entity.list;

public class JoinEntity {
    private String entityName;
    private String alias;

    public JoinEntity() {
    }

    public JoinEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
