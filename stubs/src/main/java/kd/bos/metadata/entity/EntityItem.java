/* Stand-in for the host platform (not part of the product): an item (entity or field) of designer entity metadata. */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private String id;
    private String key;
    private String parentId;
    private LocaleString name;

    public EntityItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
