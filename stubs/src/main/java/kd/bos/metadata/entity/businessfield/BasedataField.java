/* Stand-in for the host platform (not part of the product): designer item of a base-data reference field. */
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityItem;

public class BasedataField extends EntityItem<Object> {
    private String baseEntityId;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
