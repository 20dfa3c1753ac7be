/* Stand-in for the host platform (not part of the product): turns a filter grid (rows with brackets and AND/OR logic) into a QFilter. */
package kd.bos.permission.cache.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class PermCommonUtil {
    private static final String AND = "AND";
    private static final String OR = "OR";

    /**
     * Rows are read left to right; a row's logic joins it to the next row (the last row's logic is ignored,
     * empty logic means AND). AND binds tighter than OR. Unbalanced brackets throw a KDException with
     * error code bos.filterSqlBuilder. An empty condition gives a filter matching every row.
     */
    public static QFilter getQFilterFromFilterCondition(MainEntityType entityType, FilterCondition condition) {
        List<Object> tokens = new ArrayList<>();
        List<SimpleFilterRow> rows = condition.getFilterRow();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            addBrackets(tokens, row.getLeftBracket(), "(");
            tokens.add(toNode(entityType, row));
            addBrackets(tokens, row.getRightBracket(), ")");
            if (i < rows.size() - 1) {
                tokens.add(OR.equalsIgnoreCase(trim(row.getLogic())) ? OR : AND);
            }
        }
        if (tokens.isEmpty()) {
            return all();
        }
        Parser parser = new Parser(tokens);
        Node node = parser.expr();
        if (parser.pos != tokens.size()) {
            throw sqlError();
        }
        return node.filter;
    }

    /** A filter kind: 0 single condition, 1 AND chain, 2 OR chain. */
    private static final class Node {
        final QFilter filter;
        final int kind;

        Node(QFilter filter, int kind) {
            this.filter = filter;
            this.kind = kind;
        }
    }

    private static final class Parser {
        final List<Object> tokens;
        int pos;

        Parser(List<Object> tokens) {
            this.tokens = tokens;
        }

        Node expr() {
            Node node = term();
            while (OR.equals(peek())) {
                pos++;
                Node right = term();
                node.filter.or(right.filter);
                node = new Node(node.filter, 2);
            }
            return node;
        }

        Node term() {
            Node node = factor();
            while (AND.equals(peek())) {
                pos++;
                Node right = factor();
                // an OR chain never receives and(): the argument of and()/or() stays one unit
                if (node.kind != 2) {
                    node.filter.and(right.filter);
                    node = new Node(node.filter, 1);
                } else if (right.kind != 2) {
                    right.filter.and(node.filter);
                    node = new Node(right.filter, 1);
                } else {
                    QFilter all = all();
                    all.and(node.filter);
                    all.and(right.filter);
                    node = new Node(all, 1);
                }
            }
            return node;
        }

        Node factor() {
            Object token = peek();
            pos++;
            if ("(".equals(token)) {
                Node node = expr();
                if (!")".equals(peek())) {
                    throw sqlError();
                }
                pos++;
                return node;
            } else if (token instanceof Node) {
                return (Node) token;
            }
            throw sqlError();
        }

        Object peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }
    }

    private static QFilter all() {
        return new QFilter("id", "is not null", null);
    }

    private static KDException sqlError() {
        String msg = "brackets or logic of the filter do not match";
        return new KDException(new ErrorCode("bos.filterSqlBuilder", msg + ": {0}"), msg);
    }

    private static void addBrackets(List<Object> tokens, String brackets, String bracket) {
        if (brackets != null) {
            for (char ch : brackets.toCharArray()) {
                if (ch == bracket.charAt(0)) {
                    tokens.add(bracket);
                }
            }
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static Node toNode(MainEntityType entityType, SimpleFilterRow row) {
        String field = row.getFieldName();
        CompareTypeEnum type = CompareTypeEnum.getById(row.getCompareType());
        if (type == null) {
            throw new KDException(new ErrorCode("bos.filterSqlBuilder", "unknown compare type: {0}"),
                    "unknown compare type: " + row.getCompareType());
        }
        IDataEntityProperty prop = findProperty(entityType, field);
        List<Object> values = new ArrayList<>();
        for (FilterValue fv : row.getValue()) {
            addValues(values, prop, fv.getValue());
        }
        Object value = values.isEmpty() ? null : values.get(0);
        switch (type) {
            case EQUAL:
            case CHECKBOXEQUAL:
                return single(field, "=", value);
            case NOTEQUAL:
            case CHECKBOXNOTEQUAL:
                return single(field, "!=", value);
            case LESS:
                return single(field, "<", value);
            case GREATER:
                return single(field, ">", value);
            case LESSOREQUAL:
                return single(field, "<=", value);
            case GREATEROREQUAL:
                return single(field, ">=", value);
            case IN:
                return single(field, "in", values);
            case NOTIN:
                return single(field, "not in", values);
            case LIKE:
                return single(field, "like", "%" + value + "%");
            case NOTLIKE:
                return single(field, "not like", "%" + value + "%");
            case LEFTLIKE:
                return single(field, "like", value + "%");
            case RIGHTLIKE:
                return single(field, "like", "%" + value);
            case ISNULL:
                return single(field, "is null", null);
            case ISNOTNULL:
                return single(field, "is not null", null);
            case COMBOBOXISNULL:
                return new Node(new QFilter(field, "is null", null).or(new QFilter(field, "=", "")), 2);
            case COMBOBOXISNOTNULL:
                return new Node(new QFilter(field, "is not null", null).and(new QFilter(field, "!=", "")), 1);
            case LESSTHANOREQUALTODAY:
                return single(field, "<", shift(Calendar.DATE, 1, 0));
            case MORETHANOREQUALTODAY:
                return single(field, ">=", shift(Calendar.DATE, 0, 0));
            default:
                return dateRange(field, type);
        }
    }

    private static Node single(String field, String op, Object value) {
        return new Node(new QFilter(field, op, value), 0);
    }

    /** [start, end) of the named period, from midnight today. */
    private static Node dateRange(String field, CompareTypeEnum type) {
        Date start;
        Date end;
        switch (type) {
            case TODAY:
            case YESTERDAY:
            case TOMORROW:
                int day = type == CompareTypeEnum.TODAY ? 0 : type == CompareTypeEnum.YESTERDAY ? -1 : 1;
                start = shift(Calendar.DATE, day, 0);
                end = shift(Calendar.DATE, day + 1, 0);
                break;
            case THISWEEK:
            case LASTWEEK:
            case NEXTWEEK:
                int week = type == CompareTypeEnum.THISWEEK ? 0 : type == CompareTypeEnum.LASTWEEK ? -1 : 1;
                Calendar c = Calendar.getInstance();
                int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                start = shift(Calendar.DATE, week * 7 - sinceMonday, 0);
                end = shift(Calendar.DATE, week * 7 - sinceMonday + 7, 0);
                break;
            case THISMONTH:
            case LASTMONTH:
            case NEXTMONTH:
                int month = type == CompareTypeEnum.THISMONTH ? 0 : type == CompareTypeEnum.LASTMONTH ? -1 : 1;
                start = shift(Calendar.MONTH, month, 1);
                end = shift(Calendar.MONTH, month + 1, 1);
                break;
            case LASTTHREEMONTH:
                start = shift(Calendar.MONTH, -3, 0);
                end = shift(Calendar.DATE, 1, 0);
                break;
            case FUTURETHREEMONTH:
                start = shift(Calendar.DATE, 0, 0);
                Calendar e = Calendar.getInstance();
                e.setTime(shift(Calendar.MONTH, 3, 0));
                e.add(Calendar.DATE, 1);
                end = e.getTime();
                break;
            case THISQUARTER:
            case LASTQUARTER:
            case NEXTQUARTER:
                int quarter = type == CompareTypeEnum.THISQUARTER ? 0 : type == CompareTypeEnum.LASTQUARTER ? -1 : 1;
                int firstMonth = Calendar.getInstance().get(Calendar.MONTH) / 3 * 3;
                int offset = firstMonth - Calendar.getInstance().get(Calendar.MONTH) + quarter * 3;
                start = shift(Calendar.MONTH, offset, 1);
                end = shift(Calendar.MONTH, offset + 3, 1);
                break;
            default:
                int year = type == CompareTypeEnum.THISYEAR ? 0 : type == CompareTypeEnum.LASTYEAR ? -1 : 1;
                int sinceJanuary = Calendar.getInstance().get(Calendar.MONTH);
                start = shift(Calendar.MONTH, year * 12 - sinceJanuary, 1);
                end = shift(Calendar.MONTH, year * 12 - sinceJanuary + 12, 1);
                break;
        }
        return new Node(new QFilter(field, ">=", start).and(new QFilter(field, "<", end)), 1);
    }

    /** Midnight today moved by amount of the calendar field; dayOfMonth 0 keeps the day, else sets it. */
    private static Date shift(int calendarField, int amount, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (dayOfMonth > 0) {
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        c.add(calendarField, amount);
        return c.getTime();
    }

    private static IDataEntityProperty findProperty(MainEntityType entityType, String field) {
        if (entityType == null || field == null) {
            return null;
        }
        try {
            return entityType.findProperty(field);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void addValues(List<Object> values, IDataEntityProperty prop, Object value) {
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                values.add(convert(prop, item));
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                values.add(convert(prop, item));
            }
        } else {
            values.add(convert(prop, value));
        }
    }

    /** Converts a filter value (often text) to the field's type; values that do not convert stay as they are. */
    private static Object convert(IDataEntityProperty prop, Object value) {
        if (prop == null || value == null || "".equals(value)) {
            return value;
        }
        String text = value.toString().trim();
        try {
            if (prop instanceof BooleanProp) {
                return value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
                if (value instanceof Date) {
                    return value;
                }
                String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                return new SimpleDateFormat(pattern).parse(text);
            } else if (prop instanceof LongProp) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
            } else if (prop instanceof IntegerProp) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
            } else if (prop instanceof DecimalProp) {
                return new BigDecimal(text);
            }
        } catch (ParseException | RuntimeException e) {
            return value;
        }
        return value;
    }
}
