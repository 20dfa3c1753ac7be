/* Stand-in for the host platform (not part of the product): the root of a base-data entity, naming its number and name fields. */
package kd.bos.metadata.entity;

public class BaseEntity extends Entity {
    private String numberFieldId;
    private String nameFieldId;

    public String getNumberFieldId() {
        return numberFieldId;
    }

    public void setNumberFieldId(String numberFieldId) {
        this.numberFieldId = numberFieldId;
    }

    public String getNameFieldId() {
        return nameFieldId;
    }

    public void setNameFieldId(String nameFieldId) {
        this.nameFieldId = nameFieldId;
    }
}
