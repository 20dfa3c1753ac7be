/* Stand-in for the host platform (not part of the product): a tree entry type (rows have "pid"). */
package kd.bos.entity;

public class TreeEntryType extends EntryType {
    public TreeEntryType() {
    }

    public TreeEntryType(String name) {
        super(name);
    }
}
