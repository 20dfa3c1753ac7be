/* Stand-in for the host platform (not part of the product): an entry (child rows) type; its parent is the owning entity type. */
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
