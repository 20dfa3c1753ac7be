/* Stand-in for the host platform (not part of the product): builds entity types from schema JSON (classpath metadata/<name>.json).
 * Format: {"name", "kind": bill|basedata|query, "pk": long|string, "displayName"?, "app"?, "table"?,
 *  "fields": {name: type}, "names"?: {field: display name}, "entries": {name: {"tree", "link"?, "fields", "names"?, "entries"?}},
 *  "ranges"?: {rangeKey: "startField,endField"}, for kind query: "mainentity"?, "joins"?: [entity...]}.
 * Field types: text, largetext, multilangtext, combo (or "combo:v1=Name1,v2=Name2"), boolean, integer, long, decimal,
 * date, datetime, time, basedata:<entity>, mulbasedata:<entity>, creater, createdate, modifier, modifydate,
 * attachment, itemclass:<typefield>, flex; a trailing "!" marks must-input. Implicit: "id" (pk) on entities and
 * entry rows, "pid" on tree entry rows. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.*;

public final class SchemaLoader {
    private SchemaLoader() {
    }

    /** Reads metadata/<name>.json from the classpath; null when there is none. */
    public static MainEntityType load(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (cl != null ? cl : SchemaLoader.class.getClassLoader()).getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return build(parse(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read schema of " + name, e);
        }
    }

    /** Parses schema text keeping the field order. */
    public static JSONObject parse(String json) {
        return JSON.parseObject(json, Feature.OrderedField);
    }

    /** Builds a main entity type from a schema object. */
    public static MainEntityType build(JSONObject s) {
        String name = s.getString("name"), kind = s.getString("kind");
        MainEntityType t = "basedata".equals(kind) ? new BasedataEntityType(name)
                : "query".equals(kind) ? new QueryEntityType(name) : new BillEntityType(name);
        t.setBizAppNumber(s.getString("app"));
        t.setTable(s.getString("table"));
        t.setDisplayName(new LocaleString(s.containsKey("displayName") ? s.getString("displayName") : name));
        fill(t, s, new PKFieldProp("string".equals(s.getString("pk"))));
        JSONObject ranges = s.getJSONObject("ranges");
        for (String k : ranges == null ? new java.util.HashSet<String>() : ranges.keySet()) {
            t.getRanges().put(k, ranges.getString(k).split("\\s*,\\s*"));
        }
        if (t instanceof QueryEntityType) {
            QueryEntityType q = (QueryEntityType) t;
            q.setEntityName(s.containsKey("mainentity") ? s.getString("mainentity") : name);
            JSONArray joins = s.getJSONArray("joins");
            for (int i = 0; joins != null && i < joins.size(); i++) {
                q.getJoinEntitys().add(new JoinEntity(joins.getString(i)));
            }
        }
        return t;
    }

    private static void fill(EntityType t, JSONObject s, PKFieldProp pk) {
        pk.setName("id");
        pk.setAlias("fid");
        pk.setDisplayName(new LocaleString("id"));
        t.addProperty(pk);
        JSONObject names = s.getJSONObject("names");
        if (t instanceof TreeEntryType) {
            t.addProperty(field("pid", "long", null));
        }
        JSONObject fields = s.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                t.addProperty(field(e.getKey(), String.valueOf(e.getValue()), names == null ? null : names.getString(e.getKey())));
            }
        }
        JSONObject entries = s.getJSONObject("entries");
        if (entries != null) {
            for (String en : entries.keySet()) {
                JSONObject es = entries.getJSONObject(en);
                EntryType et = es.getBooleanValue("tree") ? new TreeEntryType(en)
                        : es.getBooleanValue("link") ? new LinkEntryType(en) : new EntryType(en);
                et.setDisplayName(new LocaleString(es.containsKey("displayName") ? es.getString("displayName") : en));
                fill(et, es, new PKFieldProp());
                EntryProp ep = new EntryProp(en, et);
                ep.setDisplayName(et.getDisplayName());
                t.addProperty(ep);
            }
        }
    }

    /** Builds one property from a field type spec (see the class comment); displayName null = the name. */
    public static DynamicProperty field(String name, String spec, String displayName) {
        boolean must = spec.endsWith("!");
        String ty = must ? spec.substring(0, spec.length() - 1) : spec;
        String arg = ty.contains(":") ? ty.substring(ty.indexOf(':') + 1) : null;
        ty = arg != null ? ty.substring(0, ty.indexOf(':')) : ty;
        DynamicProperty p;
        switch (ty) {
            case "text":
            case "largetext":
                p = new TextProp();
                break;
            case "multilangtext":
                p = new MuliLangTextProp();
                break;
            case "combo":
                ComboProp c = new ComboProp();
                for (String item : arg == null ? new String[0] : arg.split(",")) {
                    String[] kv = item.split("=", 2);
                    c.getComboItems().add(new ComboProp.ComboItem(kv[0], kv.length > 1 ? kv[1] : kv[0]));
                }
                p = c;
                break;
            case "boolean":
                p = new BooleanProp();
                break;
            case "integer":
                p = new IntegerProp();
                break;
            case "long":
                p = new LongProp();
                break;
            case "decimal":
                p = new DecimalProp();
                break;
            case "date":
                p = new DateProp();
                break;
            case "datetime":
                p = new DateTimeProp();
                break;
            case "time":
                p = new TimeProp();
                break;
            case "createdate":
                p = new CreateDateProp();
                break;
            case "modifydate":
                p = new ModifyDateProp();
                break;
            case "basedata":
                BasedataProp b = new BasedataProp();
                b.setBaseEntityId(arg);
                b.setMustInput(must);
                p = b;
                break;
            case "creater":
                p = new CreaterProp();
                break;
            case "modifier":
                p = new ModifierProp();
                break;
            case "mulbasedata":
                MulBasedataProp m = new MulBasedataProp(name, arg);
                m.setMustInput(must);
                p = m;
                break;
            case "attachment":
                p = new AttachmentProp(name);
                break;
            case "itemclass":
                ItemClassProp ic = new ItemClassProp();
                ic.setTypePropName(arg);
                p = ic;
                break;
            case "flex":
                p = new FlexProp();
                break;
            default:
                throw new IllegalArgumentException("unknown field type '" + spec + "' of " + name);
        }
        if (p instanceof FieldProp) {
            ((FieldProp) p).setMustInput(must);
        }
        p.setName(name);
        p.setAlias("f" + name);
        p.setDisplayName(new LocaleString(displayName != null ? displayName : name));
        return p;
    }
}
