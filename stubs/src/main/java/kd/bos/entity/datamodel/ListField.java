/* Stand-in for the host platform (not part of the product): a list column bound to a field. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ListField {
    private final String key;
    private IDataEntityProperty fieldProp;
    private IDataEntityProperty srcFieldProp;

    public ListField(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(IDataEntityProperty fieldProp) {
        this.fieldProp = fieldProp;
    }

    public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }
}
