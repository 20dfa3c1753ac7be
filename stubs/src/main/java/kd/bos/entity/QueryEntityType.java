/* Stand-in for the host platform (not part of the product): a query entity: a main entity LEFT JOINed with others; its properties are the selectable names.
 * Run-time construction (dynamic metadata): new QueryEntityType(name), setEntityName(main), addJoin(entity,
 * parentProp, childProp) per joined entity, addProperty(...) per select name with setFieldPath(name, path)
 * where path is the source path ("name", "hr_dept.name"); rows are read through getQueryDataSet. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryEntityType extends MainEntityType {
    private String entityName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();
    private final List<String[]> joinConditions = new ArrayList<>();
    private final Map<String, String> fieldPaths = new HashMap<>();

    public QueryEntityType() {
    }

    public QueryEntityType(String name) {
        super(name);
    }

    /** The main (primary) entity's name. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public MainEntityType getMainEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    /** Joins entity on parentProp (a path on the rows joined so far) = entity.childProp. */
    public void addJoin(String entity, String parentProp, String childProp) {
        joinEntitys.add(new JoinEntity(entity));
        joinConditions.add(new String[]{entity, parentProp, childProp});
    }

    /** Each: {entity, parentProp, childProp}. */
    public List<String[]> getJoinConditions() {
        return joinConditions;
    }

    public void setFieldPath(String selectName, String sourcePath) {
        fieldPaths.put(selectName, sourcePath);
    }

    /** The source path of a select name (the name itself when none was set). */
    public String getFieldPath(String selectName) {
        return fieldPaths.getOrDefault(selectName, selectName);
    }

    /**
     * Rows of the query, keyed by the select names: the main entity's stored rows LEFT JOINed in order with the
     * joined entities. A path "<joined entity>.f" reads that entity's row, other paths the main row. Null filters
     * are ignored; orderBy is "f [asc|desc],..."; start is an offset, limit a count (<= 0: all).
     */
    public DataSet getQueryDataSet(String selectFields, QFilter[] filters, String orderBy, int start, int limit) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        for (DynamicObject main : MemoryStore.load(getMainEntityType(), null, null, 0, 0)) {
            Map<String, DynamicObject> r = new HashMap<>();
            r.put("", main);
            rows.add(r);
        }
        for (String[] j : joinConditions) {
            List<DynamicObject> children = MemoryStore.load(EntityMetadataCache.getDataEntityType(j[0]), null, null, 0, 0);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> r : rows) {
                Object v = value(r, j[1]);
                boolean found = false;
                for (DynamicObject c : children) {
                    if (v != null && QFilter.eq(v, value(Collections.singletonMap("", c), j[2]))) {
                        Map<String, DynamicObject> m = new HashMap<>(r);
                        m.put(j[0], c);
                        next.add(m);
                        found = true;
                    }
                }
                if (!found) {
                    next.add(r);
                }
            }
            rows = next;
        }
        List<Map<String, DynamicObject>> hits = new ArrayList<>();
        for (Map<String, DynamicObject> r : rows) {
            boolean ok = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                ok &= f == null || f.test(path -> values(r, getFieldPath(path), false));
            }
            if (ok) {
                hits.add(r);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Map<String, DynamicObject>> cmp = null;
            for (String o : orderBy.split(",")) {
                String[] ps = o.trim().split("\\s+");
                boolean desc = ps.length > 1 && "desc".equalsIgnoreCase(ps[1]);
                Comparator<Map<String, DynamicObject>> c = (x, y) -> QFilter.cmp(value(x, getFieldPath(ps[0])), value(y, getFieldPath(ps[0])));
                c = desc ? c.reversed() : c;
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            hits.sort(cmp);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        String[] names = selectFields == null ? new String[0] : selectFields.split(",");
        for (int i = Math.max(start, 0); i < hits.size() && (limit <= 0 || out.size() < limit); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String n : names) {
                if (!n.trim().isEmpty()) {
                    row.put(n.trim(), value(hits.get(i), getFieldPath(n.trim())));
                }
            }
            out.add(row);
        }
        return new DataSet(out);
    }

    /** The plain value of a path on a joined row (references give their pk, texts their string); null if absent.
     * A path through a multi-basedata field gives the owning row's pk when the field has items. */
    private Object value(Map<String, DynamicObject> row, String path) {
        return values(row, path, true).get(0);
    }

    /** As value(); for a filter (column false) a multi-basedata path gives the values of its items. */
    private List<Object> values(Map<String, DynamicObject> row, String path, boolean column) {
        DynamicObject o = row.get("");
        int dot = path.indexOf('.');
        String head = dot > 0 ? path.substring(0, dot) : null;
        if (head != null && joinNames().contains(head)) {
            o = row.get(head);
            path = path.substring(dot + 1);
        } else if (head != null && head.equals(entityName) && o != null && o.getDynamicObjectType().findOwnOrFull(head) == null) {
            path = path.substring(dot + 1);
        }
        int d = path.indexOf('.');
        String field = d > 0 ? path.substring(0, d) : path;
        if (o != null && o.getDynamicObjectType().findOwnOrFull(field) instanceof MulBasedataProp) {
            // a multi-basedata column gives the owning row's id (its items are read from that row)
            List<Object> r = new ArrayList<>();
            for (DynamicObject item : o.getDynamicObjectCollection(field)) {
                r.add(plain(item.get(d > 0 ? "fbasedataid" + path.substring(d) : "fbasedataid")));
            }
            return column ? Collections.singletonList(r.isEmpty() ? null : o.getPkValue()) : r;
        }
        try {
            return Collections.singletonList(plain(o == null ? null : o.get(path)));
        } catch (IllegalArgumentException e) {
            return Collections.singletonList(null);
        }
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
    }

    private List<String> joinNames() {
        List<String> r = new ArrayList<>();
        for (JoinEntity j : joinEntitys) {
            r.add(j.getEntityName());
        }
        return r;
    }
}
