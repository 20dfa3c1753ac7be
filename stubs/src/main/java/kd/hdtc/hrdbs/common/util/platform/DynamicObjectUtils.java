/* Stand-in for the host platform (not part of the product): data object helpers: big texts, copying, field lists, plain maps. */
package kd.hdtc.hrdbs.common.util.platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectUtils {
    /** Length kept in the plain text field when the full text goes to "<field>_tag". */
    private static final int TEXT_LENGTH = 255;

    /** Sets field to the text (cut to TEXT_LENGTH when a "<field>_tag" exists) and "<field>_tag" to the full text. */
    public static void setBigText(DynamicObject obj, String field, String text) {
        boolean tag = obj.getDynamicObjectType().findOwnOrFull(field + "_tag") != null;
        obj.set(field, tag && text != null && text.length() > TEXT_LENGTH ? text.substring(0, TEXT_LENGTH) : text);
        if (tag) {
            obj.set(field + "_tag", text);
        }
    }

    /** The full text: "<field>_tag" when present and not empty, else the field. */
    public static String getBigText(DynamicObject obj, String field) {
        if (obj.getDynamicObjectType().findOwnOrFull(field + "_tag") != null) {
            String full = obj.getString(field + "_tag");
            if (full != null && !full.isEmpty()) {
                return full;
            }
        }
        return obj.getString(field);
    }

    /**
     * Copies the values src carries (see DynamicObject.carries) into same-named properties (not primary keys); entry
     * rows are copied into new rows. The other properties of dst keep their values.
     */
    public static void copy(DynamicObject src, DynamicObject dst) {
        for (IDataEntityProperty sp : src.getPresentProperties()) {
            DynamicProperty dp = dst.getDynamicObjectType().findOwnOrFull(sp.getName());
            if (dp == null || !src.carries(sp) || sp == src.getDynamicObjectType().getPrimaryKey() || dp == dst.getDynamicObjectType().getPrimaryKey()) {
                continue;
            }
            if (dp instanceof DynamicCollectionProperty) {
                DynamicObjectCollection to = dst.getDynamicObjectCollection(dp);
                to.clear();
                for (DynamicObject row : src.getDynamicObjectCollection(sp.getName())) {
                    copy(row, to.addNew());
                }
            } else {
                Object v = sp instanceof DynamicComplexProperty ? src.peek(sp.getName()) : src.get(sp);
                dst.set(dp, v instanceof LocaleString ? new LocaleString(((LocaleString) v).getLocaleValue()) : v);
            }
        }
    }

    /** "id" and every field of the entity (header and entries), comma separated. */
    public static String getFieldByPage(String entityNumber) {
        return "id," + String.join(",", EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().keySet());
    }

    /**
     * The values the object carries (see DynamicObject.carries) as a map of plain values: references give their
     * uniqueFieldKey value (else pk), collections lists.
     */
    public static Map<String, Object> convertDynamicObjectToSimpleValueMap(DynamicObject obj, String uniqueFieldKey) {
        Map<String, Object> r = new HashMap<>();
        if (obj == null) {
            return r;
        }
        for (IDataEntityProperty p : obj.getPresentProperties()) {
            if (obj.carries(p)) {
                r.put(p.getName(), simple(obj, p, uniqueFieldKey));
            }
        }
        return r;
    }

    private static Object simple(DynamicObject obj, IDataEntityProperty p, String key) {
        Object v = obj.get(p);
        if (v instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                list.add(row.containsProperty("fbasedataid") ? simple(row, row.getDynamicObjectType().getProperty("fbasedataid"), key)
                        : convertDynamicObjectToSimpleValueMap(row, key));
            }
            return list;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            return key != null && ref.containsProperty(key) ? simple(ref, ref.getDynamicObjectType().getProperty(key), key) : ref.getPkValue();
        }
        if (v == null && p instanceof DynamicComplexProperty) {
            return obj.peek(p.getName());
        }
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }
}
