/* Stand-in for the host platform (not part of the product): a date-time field (not a DateProp). */
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DateTimeProp extends FieldProp {
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss:SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    public DateTimeProp() {
        propertyType = Date.class;
    }

    /** Parses a date text; ParseException when no known format fits. */
    public Date parse(DynamicObject dataEntity, String text) throws ParseException {
        for (String f : FORMATS) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(text.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        throw new ParseException(text, 0);
    }
}
