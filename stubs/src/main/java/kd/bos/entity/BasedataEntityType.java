/* Stand-in for the host platform (not part of the product): the type of a basedata entity. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    /** "number" when the entity has it, else "". */
    public String getNumberProperty() {
        return getProperty("number") != null ? "number" : "";
    }

    /** "name" when the entity has it, else "". */
    public String getNameProperty() {
        return getProperty("name") != null ? "name" : "";
    }
}
