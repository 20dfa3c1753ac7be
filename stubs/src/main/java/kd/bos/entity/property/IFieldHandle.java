/* Stand-in for the host platform (not part of the product): a field that can give a display value. */
package kd.bos.entity.property;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;

public interface IFieldHandle {
    /** Display value of this field on the given data object. */
    Object getBasePropDisplayValue(Object dataEntity);

    default AbstractColumnDesc getListColumnDesc(ListField listField) {
        return new AbstractColumnDesc(listField.getKey(), listField.getFieldProp());
    }
}
