/* Stand-in for the host platform (not part of the product): date arithmetic, formatting and parsing. */
package kd.hdtc.hrdbs.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
        "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};

    public static Date addMinute(Date date, long minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses with the first pattern that consumes the whole (trimmed) text. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date text", 0);
        }
        String s = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(s, pos);
            if (date != null && pos.getIndex() == s.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }
}
