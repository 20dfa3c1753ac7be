/* Stand-in for the host platform (not part of the product): compare types of filter rows; the id is the constant's name. */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL, NOTEQUAL, CHECKBOXEQUAL, CHECKBOXNOTEQUAL, LESS, GREATER, LESSOREQUAL, GREATEROREQUAL, IN, NOTIN,
    LIKE, NOTLIKE, LEFTLIKE, RIGHTLIKE, ISNULL, ISNOTNULL, COMBOBOXISNULL, COMBOBOXISNOTNULL,
    TODAY, YESTERDAY, TOMORROW, LESSTHANOREQUALTODAY, MORETHANOREQUALTODAY, THISWEEK, LASTWEEK, NEXTWEEK,
    THISMONTH, LASTMONTH, NEXTMONTH, LASTTHREEMONTH, FUTURETHREEMONTH, THISQUARTER, LASTQUARTER, NEXTQUARTER,
    THISYEAR, LASTYEAR, NEXTYEAR;

    public String getId() {
        return name();
    }

    /** The constant with this id, or null. */
    public static CompareTypeEnum getById(String id) {
        for (CompareTypeEnum type : values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
