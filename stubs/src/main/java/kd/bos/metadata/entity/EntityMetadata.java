/* Stand-in for the host platform (not part of the product): designer metadata of an entity: root entity and items. */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private String id;
    private String key;
    private Entity rootEntity;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Entity getRootEntity() {
        return rootEntity;
    }

    public void setRootEntity(Entity rootEntity) {
        this.rootEntity = rootEntity;
    }

    public void addItem(EntityItem<?> item) {
        items.add(item);
    }

    public EntityItem<?> getItemById(String itemId) {
        for (EntityItem<?> item : items) {
            if (item.getId() != null && item.getId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }
}
