/* Stand-in for the host platform (not part of the product): a list column that reads and formats a field value of a row. */
package kd.bos.entity.list.column;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AbstractColumnDesc {
    private final String key;
    private final IDataEntityProperty fieldProp;
    private int formaType;

    public AbstractColumnDesc(String key, IDataEntityProperty fieldProp) {
        this.key = key;
        this.fieldProp = fieldProp;
    }

    public void setFormaType(int formaType) {
        this.formaType = formaType;
    }

    /** The row's value of the field: a reference shows its name (else its id), a date its text. */
    public Object getValue(DynamicObject row) {
        Object value = row.get(key);
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            Object name = ref.getDynamicObjectType().getProperties().containsKey("name") ? ref.get("name") : null;
            return name != null ? name.toString() : ref.getPkValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
