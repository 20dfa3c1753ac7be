/* Stand-in for the host platform (not part of the product): the in-memory store: per entity, rows keyed by pk.
 * A row is a detached map: plain values, references as pks, multi-basedata as lists of pks, entries as lists of row maps.
 * Preset rows come from classpath data/<entity>.json on first use; writes inside a TX are logged for rollback. */
package kd.bos.orm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;

public final class MemoryStore {
    /** Undo-log marker: the row did not exist before the transaction wrote it. */
    public static final Object ABSENT = new Object();
    private static final Object NONE = new Object();
    private static final Pattern ALIAS = Pattern.compile("(?i)^(.+?)\\s+as\\s+(\\S+)$");
    private static final Map<String, Map<Object, Map<String, Object>>> TABLES = new HashMap<>();

    private MemoryStore() {
    }

    /** Clears every entity (preset rows come back on next use), this thread's open transactions and the app caches. */
    public static synchronized void reset() {
        TABLES.clear();
        TX.clearThread();
        CacheServiceHelper.clearAll();
    }

    /** A fresh full object of the row with this pk, or null. */
    public static synchronized DynamicObject loadReference(String entityName, Object pk) {
        MainEntityType t = EntityMetadataCache.find(entityName);
        Map<String, Object> row = t == null || pk == null ? null : row(entityName, pk);
        return row == null ? null : toObject(t, row);
    }

    /** The type for a select list: the full type for null/blank/"*", else the partial sub-type. */
    public static DynamicObjectType typeFor(String entityName, String selectFields) {
        MainEntityType t = EntityMetadataCache.getDataEntityType(entityName);
        List<String> names = selectNames(selectFields);
        return names.isEmpty() || names.contains("*") ? t : t.subType(names);
    }

    /** Entity objects of type t (full or partial) for the rows that match, ordered, from start, at most limit (<=0: all). */
    public static synchronized List<DynamicObject> load(DynamicObjectType t, QFilter[] filters, String orderBy, int start, int limit) {
        DynamicObjectType full = t.getFullType();
        List<Ctx> rows = new ArrayList<>();
        for (Map<String, Object> row : table(t.getName()).values()) {
            Ctx c = new Ctx(full, row, new HashMap<>());
            if (c.test(filters)) {
                rows.add(c);
            }
        }
        List<DynamicObject> r = new ArrayList<>();
        for (Ctx c : page(sort(rows, orderBy), start, limit)) {
            r.add(toObject(t, c.row));
        }
        return r;
    }

    /** Objects of type t for the given pks (in pk order, missing ones skipped). */
    public static synchronized List<DynamicObject> loadByPks(DynamicObjectType t, Object[] pks) {
        List<DynamicObject> r = new ArrayList<>();
        Map<Object, Map<String, Object>> table = table(t.getName());
        Set<Object> seen = new LinkedHashSet<>();
        for (Object pk : pks == null ? new Object[0] : pks) {
            Map<String, Object> row = table.get(key(pk));
            if (row != null && seen.add(key(pk))) {
                r.add(toObject(t, row));
            }
        }
        return r;
    }

    public static synchronized int count(String entityName, QFilter[] filters) {
        MainEntityType t = EntityMetadataCache.find(entityName);
        int n = 0;
        for (Map<String, Object> row : table(entityName).values()) {
            n += new Ctx(t, row, new HashMap<>()).test(filters) ? 1 : 0;
        }
        return n;
    }

    /**
     * "Original" query: flat rows keyed by the selected names (or "x as y" aliases). A reference gives its pk,
     * "ref.f" the referenced row's field; selecting entry (or multi-basedata) fields gives one row per entry row.
     */
    public static synchronized List<Map<String, Object>> queryRows(String entityName, String selectFields, QFilter[] filters,
                                                                  String orderBy, int start, int limit) {
        MainEntityType t = EntityMetadataCache.find(entityName);
        List<String[]> items = new ArrayList<>();
        Set<String> colls = new LinkedHashSet<>();
        for (String s : selectNames(selectFields)) {
            Matcher m = ALIAS.matcher(s);
            String path = m.matches() ? m.group(1).trim() : s;
            items.add(new String[]{path, m.matches() ? m.group(2) : s});
            String c = topCollection(t, path);
            if (c != null) {
                colls.add(c);
            }
        }
        List<Ctx> ctxs = new ArrayList<>();
        for (Map<String, Object> row : table(entityName).values()) {
            List<Map<String, Object>> binds = new ArrayList<>();
            binds.add(new HashMap<>());
            for (String c : colls) {
                List<Map<String, Object>> next = new ArrayList<>();
                Object v = row.get(c);
                List<?> elems = v instanceof List ? (List<?>) v : Collections.emptyList();
                for (Map<String, Object> b : binds) {
                    for (Object e : elems.isEmpty() ? Collections.singletonList(NONE) : elems) {
                        Map<String, Object> nb = new HashMap<>(b);
                        nb.put(c, e);
                        next.add(nb);
                    }
                }
                binds = next;
            }
            for (Map<String, Object> b : binds) {
                Ctx c = new Ctx(t, row, b);
                if (c.test(filters)) {
                    ctxs.add(c);
                }
            }
        }
        List<Map<String, Object>> r = new ArrayList<>();
        for (Ctx c : page(sort(ctxs, orderBy), start, limit)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String[] it : items) {
                out.put(it[1], copyValue(c.first(it[0])));
            }
            r.add(out);
        }
        return r;
    }

    /** queryRows as a collection of flat objects whose properties are the selected names. */
    public static DynamicObjectCollection queryOriginal(String entityName, String selectFields, QFilter[] filters,
                                                       String orderBy, int start, int limit) {
        List<Map<String, Object>> rows = queryRows(entityName, selectFields, filters, orderBy, start, limit);
        List<String> names = new ArrayList<>();
        for (String s : selectNames(selectFields)) {
            Matcher m = ALIAS.matcher(s);
            names.add(m.matches() ? m.group(2) : s);
        }
        DynamicObjectType type = DynamicObjectType.flat(entityName, names);
        DynamicObjectCollection r = new DynamicObjectCollection(type, null);
        for (Map<String, Object> row : rows) {
            DynamicObject o = new DynamicObject(type);
            for (Map.Entry<String, Object> e : row.entrySet()) {
                o.set(e.getKey(), e.getValue());
            }
            o.markLoaded();
            r.add(o);
        }
        return r;
    }

    /**
     * Saves each object into its own entity: a pk not stored yet (or 0/empty: a new id) inserts, otherwise only
     * the properties present on the object are updated. Stamps creator/modifier and their times, gives entry rows ids.
     */
    public static synchronized DynamicObject[] save(DynamicObject[] objs) {
        if (objs == null) {
            return new DynamicObject[0];
        }
        for (DynamicObject o : objs) {
            DynamicObjectType t = o.getDynamicObjectType();
            DynamicObjectType full = t.getFullType();
            IDataEntityProperty pkp = full.getPrimaryKey();
            Object pk = o.getPkValue();
            if (emptyPk(pk)) {
                pk = newId(pkp);
                o.set(pkp, pk);
            }
            Map<String, Object> old = table(t.getName()).get(key(pk));
            stamp(o, full, old == null);
            write(t.getName(), pk, toRow(o, old));
            o.markLoaded();
        }
        return objs;
    }

    /** Deletes the matching rows; returns how many. */
    public static synchronized int delete(String entityName, QFilter[] filters) {
        MainEntityType t = EntityMetadataCache.find(entityName);
        List<Object> pks = new ArrayList<>();
        for (Map.Entry<Object, Map<String, Object>> e : table(entityName).entrySet()) {
            if (new Ctx(t, e.getValue(), new HashMap<>()).test(filters)) {
                pks.add(e.getKey());
            }
        }
        return deleteByPks(entityName, pks.toArray());
    }

    public static synchronized int deleteByPks(String entityName, Object[] pks) {
        int n = 0;
        for (Object pk : pks == null ? new Object[0] : pks) {
            if (table(entityName).containsKey(key(pk))) {
                write(entityName, pk, null);
                n++;
            }
        }
        return n;
    }

    /** Puts the rows of an undo log back (called by a rolled-back transaction). */
    public static synchronized void undo(Map<String, Map<Object, Object>> log) {
        for (Map.Entry<String, Map<Object, Object>> e : log.entrySet()) {
            Map<Object, Map<String, Object>> t = TABLES.get(e.getKey());
            if (t == null) {
                continue;
            }
            for (Map.Entry<Object, Object> u : e.getValue().entrySet()) {
                if (u.getValue() == ABSENT) {
                    t.remove(u.getKey());
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> row = (Map<String, Object>) u.getValue();
                    t.put(u.getKey(), row);
                }
            }
        }
    }

    /** The trimmed names of a comma-separated select list. */
    public static List<String> selectNames(String selectFields) {
        List<String> r = new ArrayList<>();
        if (selectFields != null) {
            for (String s : selectFields.split(",")) {
                if (!s.trim().isEmpty()) {
                    r.add(s.trim());
                }
            }
        }
        return r;
    }

    // ---- storage

    private static Map<Object, Map<String, Object>> table(String entity) {
        Map<Object, Map<String, Object>> t = TABLES.get(entity);
        if (t == null) {
            t = new LinkedHashMap<>();
            TABLES.put(entity, t);
            seed(entity, t);
        }
        return t;
    }

    /** The row with this pk; the entity-object table (bos_entityobject) has a row for every entity the metadata knows. */
    private static Map<String, Object> row(String entity, Object pk) {
        Map<Object, Map<String, Object>> t = table(entity);
        Object k = key(pk);
        MainEntityType e = t.containsKey(k) || !"bos_entityobject".equals(entity) || !(k instanceof String) ? null
            : EntityMetadataCache.find((String) k);
        if (e != null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", k);
            r.put("number", k);
            r.put("name", e.getDisplayName() == null ? k : e.getDisplayName().getLocaleValue());
            t.put(k, r);
        }
        return t.get(k);
    }

    private static void write(String entity, Object pk, Map<String, Object> row) {
        Map<Object, Map<String, Object>> t = table(entity);
        Object k = key(pk);
        Map<String, Map<Object, Object>> log = TX.currentUndoLog();
        if (log != null) {
            Map<Object, Object> u = log.computeIfAbsent(entity, x -> new LinkedHashMap<>());
            if (!u.containsKey(k)) {
                Map<String, Object> old = t.get(k);
                u.put(k, old == null ? ABSENT : old);
            }
        }
        if (row == null) {
            t.remove(k);
        } else {
            t.put(k, row);
        }
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String s = pk == null ? null : pk.toString().trim();
        if (s != null && s.matches("-?\\d{1,19}")) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return s;
            }
        }
        return s;
    }

    private static boolean emptyPk(Object pk) {
        return pk == null || pk instanceof Number && ((Number) pk).longValue() == 0
                || pk.toString().trim().isEmpty() || "0".equals(pk.toString().trim());
    }

    private static Object newId(IDataEntityProperty pkp) {
        return pkp != null && pkp.getPropertyType() == String.class ? ID.genStringId() : (Object) ID.genLongId();
    }

    private static void seed(String entity, Map<Object, Map<String, Object>> t) {
        String text = resource("data/" + entity + ".json");
        if (text == null) {
            return;
        }
        MainEntityType type = EntityMetadataCache.find(entity);
        for (Object o : JSON.parseArray(text)) {
            Map<String, Object> row = fromJson(type, (Map<?, ?>) o);
            Object pk = row.get(type == null ? "id" : pkName(type));
            if (emptyPk(pk)) {
                pk = newId(type == null ? null : type.getPrimaryKey());
                row.put(type == null ? "id" : pkName(type), pk);
            }
            t.put(key(pk), row);
        }
    }

    private static String resource(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = cl == null ? null : cl.getResourceAsStream(name);
        if (in == null) {
            in = MemoryStore.class.getClassLoader().getResourceAsStream(name);
        }
        if (in == null) {
            return null;
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static String pkName(DynamicObjectType t) {
        IDataEntityProperty p = t.getPrimaryKey();
        return p == null ? "id" : p.getName();
    }

    // ---- conversions

    private static Map<String, Object> fromJson(DynamicObjectType type, Map<?, ?> json) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : json.entrySet()) {
            String n = String.valueOf(e.getKey());
            Object v = e.getValue();
            IDataEntityProperty p = type == null ? null : type.getProperties().get(n);
            if (p instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (Object id : v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v)) {
                    ids.add(id instanceof Map ? ((Map<?, ?>) id).get("id") : id);
                }
                v = ids;
            } else if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType it = ((DynamicCollectionProperty) p).getItemType();
                List<Object> rows = new ArrayList<>();
                for (Object r : v instanceof Collection ? (Collection<?>) v : Collections.emptyList()) {
                    Map<String, Object> m = fromJson(it, (Map<?, ?>) r);
                    if (emptyPk(m.get(pkName(it)))) {
                        m.put(pkName(it), ID.genLongId());
                    }
                    rows.add(m);
                }
                v = rows;
            } else if (p instanceof DynamicComplexProperty) {
                v = v instanceof Map ? ((Map<?, ?>) v).get("id") : v;
                v = v instanceof Number ? (Object) ((Number) v).longValue() : v;
            } else if (p instanceof DynamicSimpleProperty) {
                Class<?> pt = p.getPropertyType();
                if (pt == Date.class && v instanceof String) {
                    v = parseDate((String) v);
                }
                v = storeValue(DynamicSimpleProperty.convert(v, pt));
            } else if (v instanceof Integer) {
                v = ((Integer) v).longValue();
            }
            row.put(n, v);
        }
        return row;
    }

    private static Date parseDate(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(s.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    private static Object storeValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return copyValue(v);
    }

    private static Object copyValue(Object v) {
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** A loaded object of type t (partial types get only their properties) from a stored row. */
    private static DynamicObject toObject(DynamicObjectType t, Map<String, Object> row) {
        DynamicObject o = new DynamicObject(t);
        fill(o, t, row);
        o.markLoaded();
        return o;
    }

    private static void fill(DynamicObject o, DynamicObjectType t, Map<String, Object> row) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (!row.containsKey(p.getName())) {
                continue;
            }
            Object v = row.get(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection c = o.getDynamicObjectCollection(p);
                DynamicObjectType it = ((DynamicCollectionProperty) p).getItemType();
                for (Object e : v instanceof List ? (List<?>) v : Collections.emptyList()) {
                    DynamicObject item = c.addNew();
                    if (p instanceof MulBasedataProp) {
                        item.set("fbasedataid", e);
                    } else {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> er = (Map<String, Object>) e;
                        fill(item, it, er);
                    }
                }
            } else {
                o.set(p, copyValue(v));
            }
        }
    }

    /** The stored row of object o: a copy of old with the properties present on o replaced. */
    private static Map<String, Object> toRow(DynamicObject o, Map<String, Object> old) {
        Map<String, Object> row = old == null ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
        for (IDataEntityProperty p : o.getPresentProperties()) {
            String n = p.getName();
            if (p instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject item : o.getDynamicObjectCollection(p)) {
                    Object id = item.get("fbasedataid_id");
                    if (id != null) {
                        ids.add(id);
                    }
                }
                row.put(n, ids);
            } else if (p instanceof DynamicCollectionProperty) {
                Map<Object, Map<String, Object>> olds = new HashMap<>();
                Object ov = row.get(n);
                for (Object r : ov instanceof List ? (List<?>) ov : Collections.emptyList()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) r;
                    olds.put(key(m.get("id")), m);
                }
                List<Object> rows = new ArrayList<>();
                int seq = 0;
                for (DynamicObject item : o.getDynamicObjectCollection(p)) {
                    seq++;
                    IDataEntityProperty ipk = item.getDynamicObjectType().getPrimaryKey();
                    if (ipk != null && emptyPk(item.getPkValue())) {
                        item.set(ipk, ID.genLongId());
                    }
                    if (item.getDynamicObjectType().getProperty("seq") != null && item.getInt("seq") == 0) {
                        item.set("seq", seq);
                    }
                    rows.add(toRow(item, olds.get(key(item.getPkValue()))));
                }
                row.put(n, rows);
            } else if (p instanceof DynamicComplexProperty) {
                row.put(n, o.get(n + "_id"));
            } else {
                row.put(n, storeValue(o.get(p)));
            }
        }
        return row;
    }

    private static void stamp(DynamicObject o, DynamicObjectType full, boolean isNew) {
        long user = RequestContext.get().getCurrUserId();
        Date now = new Date();
        Set<String> changed = o.getDataEntityState().getChangedNames();
        for (IDataEntityProperty p : full.getProperties()) {
            boolean keep = isNew ? !emptyValue(o, p) : changed.contains(p.getName());
            if (p instanceof CreaterProp && isNew && emptyValue(o, p) || p instanceof ModifierProp && !keep) {
                o.set(p, user);
            } else if (p instanceof CreateDateProp && isNew && emptyValue(o, p) || p instanceof ModifyDateProp && !keep) {
                o.set(p, now);
            }
        }
    }

    private static boolean emptyValue(DynamicObject o, IDataEntityProperty p) {
        Object v = p instanceof DynamicComplexProperty ? o.get(p.getName() + "_id") : o.get(p);
        return v == null || emptyPk(v) && p instanceof DynamicComplexProperty;
    }

    // ---- queries over rows

    private static String topCollection(DynamicObjectType t, String path) {
        if (t == null) {
            return null;
        }
        String head = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
        IDataEntityProperty p = t.getProperties().get(head);
        if (p instanceof DynamicCollectionProperty) {
            return head;
        }
        if (p == null) {
            for (IDataEntityProperty e : t.getProperties()) {
                if (e instanceof DynamicCollectionProperty && !(e instanceof MulBasedataProp)
                        && hasField(((DynamicCollectionProperty) e).getItemType(), head)) {
                    return e.getName();
                }
            }
        }
        return null;
    }

    private static boolean hasField(DynamicObjectType t, String name) {
        if (t == null) {
            return false;
        }
        if (t.getProperties().containsKey(name)) {
            return true;
        }
        for (IDataEntityProperty e : t.getProperties()) {
            if (e instanceof DynamicCollectionProperty && !(e instanceof MulBasedataProp)
                    && hasField(((DynamicCollectionProperty) e).getItemType(), name)) {
                return true;
            }
        }
        return false;
    }

    private static List<Ctx> sort(List<Ctx> rows, String orderBy) {
        List<String> keys = selectNames(orderBy);
        if (keys.isEmpty()) {
            return rows;
        }
        Comparator<Ctx> cmp = null;
        for (String k : keys) {
            String[] parts = k.split("\\s+");
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            String path = parts[0];
            Comparator<Ctx> c = (a, b) -> QFilter.cmp(a.first(path), b.first(path));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        List<Ctx> r = new ArrayList<>(rows);
        r.sort(cmp);
        return r;
    }

    private static List<Ctx> page(List<Ctx> rows, int start, int limit) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = limit <= 0 ? rows.size() : (int) Math.min((long) from + limit, rows.size());
        return rows.subList(from, to);
    }

    /** A row being tested, with the entry rows (or multi-basedata pks) it is bound to for a flat query. */
    private static final class Ctx {
        final DynamicObjectType type;
        final Map<String, Object> row;
        final Map<String, Object> bound;

        Ctx(DynamicObjectType type, Map<String, Object> row, Map<String, Object> bound) {
            this.type = type;
            this.row = row;
            this.bound = bound;
        }

        boolean test(QFilter[] filters) {
            if (filters != null) {
                for (QFilter f : filters) {
                    if (f != null && !f.test(this::values)) {
                        return false;
                    }
                }
            }
            return true;
        }

        Object first(String path) {
            List<Object> v = values(path);
            return v.isEmpty() ? null : v.get(0);
        }

        List<Object> values(String path) {
            List<Object> out = new ArrayList<>();
            resolve(type, row, path.trim().split("\\."), 0, out);
            return out;
        }

        private void resolve(DynamicObjectType t, Map<String, Object> r, String[] segs, int i, List<Object> out) {
            if (r == null) {
                out.add(null);
                return;
            }
            String seg = segs[i];
            boolean last = i == segs.length - 1;
            IDataEntityProperty p = t == null ? null : t.getProperties().get(seg);
            if (p == null) {
                if (t != null && seg.endsWith("_id")
                        && t.getProperties().get(seg.substring(0, seg.length() - 3)) instanceof DynamicComplexProperty) {
                    out.add(r.get(seg.substring(0, seg.length() - 3)));
                    return;
                }
                for (IDataEntityProperty e : t == null ? Collections.<IDataEntityProperty>emptyList() : t.getProperties()) {
                    DynamicObjectType it = e instanceof DynamicCollectionProperty && !(e instanceof MulBasedataProp)
                            ? ((DynamicCollectionProperty) e).getItemType() : null;
                    if (hasField(it, seg)) {
                        for (Map<String, Object> er : elements(r, e.getName(), Map.class)) {
                            resolve(it, er, segs, i, out);
                        }
                        return;
                    }
                }
                out.add(last || r.containsKey(seg) ? r.get(seg) : r.get(String.join(".", Arrays.copyOfRange(segs, i, segs.length))));
                return;
            }
            if (p instanceof MulBasedataProp) {
                int j = i + 1;
                if (j < segs.length && "fbasedataid".equals(segs[j])) {
                    j++;
                }
                for (Object id : elements(r, seg, Object.class)) {
                    if (j >= segs.length || "fbasedataid_id".equals(segs[j]) || "id".equals(segs[j]) && j == segs.length - 1) {
                        out.add(id);
                    } else {
                        ref(((MulBasedataProp) p).getBaseEntityId(), id, segs, j, out);
                    }
                }
            } else if (p instanceof DynamicCollectionProperty) {
                for (Map<String, Object> er : elements(r, seg, Map.class)) {
                    if (!last) {
                        resolve(((DynamicCollectionProperty) p).getItemType(), er, segs, i + 1, out);
                    }
                }
            } else if (last || !(p instanceof DynamicComplexProperty)) {
                out.add(r.get(seg));
            } else {
                ref(((DynamicComplexProperty) p).getRefEntityName(), r.get(seg), segs, i + 1, out);
            }
        }

        private void ref(String entity, Object id, String[] segs, int i, List<Object> out) {
            MainEntityType t = entity == null ? null : EntityMetadataCache.find(entity);
            if (id == null || "".equals(id)) {
                out.add(null);
            } else if (i == segs.length - 1 && segs[i].equals(t == null ? "id" : pkName(t))) {
                out.add(id);
            } else if (t == null) {
                out.add(null);
            } else {
                Map<String, Object> rr = row(entity, id);
                new Ctx(t, rr, new HashMap<>()).resolve(t, rr, segs, i, out);
            }
        }

        @SuppressWarnings("unchecked")
        private <T> List<T> elements(Map<String, Object> r, String name, Class<T> cls) {
            if (r == row && bound.containsKey(name)) {
                Object b = bound.get(name);
                return b == NONE ? Collections.<T>emptyList() : Collections.singletonList((T) b);
            }
            Object v = r.get(name);
            return v instanceof List ? (List<T>) v : Collections.<T>emptyList();
        }
    }
}
