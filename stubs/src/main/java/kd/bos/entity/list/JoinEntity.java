/* Stand-in for the host platform (not part of the product): an entity joined into a query entity. */
package kd.bos.entity.list;

public class JoinEntity {
    private String entityName;

    public JoinEntity() {
    }

    public JoinEntity(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
