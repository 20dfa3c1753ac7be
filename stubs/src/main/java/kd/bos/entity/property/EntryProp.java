/* Stand-in for the host platform (not part of the product): an entry (child rows) property; its item type is the EntryType. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp() {
    }

    public EntryProp(String name, EntryType entryType) {
        super(name, entryType);
    }
}
