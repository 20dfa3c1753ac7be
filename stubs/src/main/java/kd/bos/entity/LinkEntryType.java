/* Stand-in for the host platform (not part of the product): a link (source-tracking) entry type. */
package kd.bos.entity;

public class LinkEntryType extends EntryType {
    public LinkEntryType() {
    }

    public LinkEntryType(String name) {
        super(name);
    }
}
