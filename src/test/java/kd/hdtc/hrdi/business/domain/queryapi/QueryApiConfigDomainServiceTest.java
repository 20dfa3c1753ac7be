/*
 * Tests the query API config service. A config lists output fields with aliases, an order,
 * parameters and a condition JSON. generateQuery builds a query entity from the config and stores
 * its number on it. queryData runs that query by config number with request parameters, and
 * getQueryFilter builds only the filter. publishQueryOpenApi and cancelQueryOpenApi write and
 * remove a script API row in openapi_scriptapi. Departments, tags and employees are saved into the
 * in-memory store through QueryApiFixture and MappingFixtures.save.
 */
package kd.hdtc.hrdi.business.domain.queryapi;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.conditions;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.emp;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.field;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.param;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.saveConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class QueryApiConfigDomainServiceTest {
    private final IQueryApiConfigDomainService service = ServiceFactory.getService(IQueryApiConfigDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /** An employee query: number, age, the joined department's city, tag names, active flag and hire date, by age desc. */
    private DynamicObject employeeQuery(String conditionJson) {
        // Each field call gives the source property, the output alias, its type, the property kind
        // and the owning entity. qt_dept.city reads through the department join, and tags.name
        // reads through the multi-valued tags.
        DynamicObject cfg = QueryApiFixture.config("empquery");
        field(cfg, "number", "empNo", "String", "TextProp", "qt_emp");
        field(cfg, "age", "age", "Integer", "IntegerProp", "qt_emp");
        field(cfg, "qt_dept.city", "city", "String", "TextProp", "qt_dept");
        field(cfg, "tags.name", "tagNames", "String", "TextProp", "qt_emp");
        field(cfg, "active", "active", "Boolean", "BooleanProp", "qt_emp");
        field(cfg, "hiredate", "hired", "Date", "DateProp", "qt_emp");
        // Sorts by age, descending, which fixes the row order that queryData returns.
        cfg.getDynamicObjectCollection("orderentryentity").addNew().set("orderfieldnumber", "age");
        cfg.getDynamicObjectCollection("orderentryentity").get(0).set("orderrule", "desc");
        // minAge is the only declared parameter.
        param(cfg, "minAge", "integer", false);
        cfg.set("conditionvalue_tag", conditionJson);
        // The config is saved before and after generateQuery, so the stored row carries the
        // queryconfignumber that generation writes onto cfg.
        saveConfig(cfg);
        service.generateQuery(new DynamicObject[]{cfg});
        return saveConfig(cfg);
    }

    /**
     * keyValues alternate key and value. Keys must be Strings, and an odd count fails on the
     * missing last value.
     */
    private Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * String.valueOf turns a missing alias into "null" and a number such as 40 into "40".
     */
    private List<String> column(List<Map<String, Object>> rows, String alias) {
        List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(String.valueOf(row.get(alias))));
        return values;
    }

    @Test
    void queryDataRunsTheConfiguredQuery() {
        DynamicObject paris = save("qt_dept", "number", "D1", "name", "Sales", "city", "Paris");
        DynamicObject rome = save("qt_dept", "number", "D2", "name", "R&D", "city", "Rome");
        DynamicObject oslo = save("qt_dept", "number", "D3", "name", "Ops", "city", "Oslo");
        DynamicObject java = save("qt_tag", "number", "T1", "name", "java");
        DynamicObject go = save("qt_tag", "number", "T2", "name", "go");
        emp("E1", 25, paris, java);
        emp("E2", 35, paris, java, go);
        emp("E3", 45, rome, go);
        emp("E4", 50, oslo);
        emp("E5", 40, rome, java);
        emp("E6", 60, paris, java);
        // Each condition array holds name, field, operator, value, a flag and value type. The flag
        // is "1" where the value names a request parameter (minAge) and "0" for a literal. Under
        // type "0", all three conditions must hold.
        employeeQuery(conditions("0", null,
                new String[]{"c1", "age", "GREATEROREQUAL", "minAge", "1", "integer"},
                new String[]{"c2", "qt_dept.city", "IN", "Paris,Rome", "0", "string"},
                new String[]{"c3", "tags.name", "EQUAL", "java", "0", "string"}));

        // Traced: an age of at least 30 leaves E2, E3, E4, E5 and E6. Paris or Rome drops E4, and
        // a java tag drops E3. By age descending that gives E6, E5, E2; offset 1 skips E6 and
        // limit 2 keeps E5 and E2. limit arrives as text and offset as a number, and both are
        // honoured.
        List<Map<String, Object>> rows = service.queryData("empquery", params("minAge", 30, "limit", "2", "offset", 1));

        assertEquals(2, rows.size());
        assertEquals("[E5, E2]", column(rows, "empNo").toString());
        assertEquals("[40, 35]", column(rows, "age").toString());
        assertEquals("[Rome, Paris]", column(rows, "city").toString());
        // E2's two tags come back as one comma-joined value.
        assertEquals("[java, java,go]", column(rows, "tagNames").toString());
        // Internal id columns are not passed out in the rows.
        assertFalse(rows.get(0).containsKey("HRDI_DATA_CONVERT_ID"));
    }

    @Test
    void generateQueryReplacesOnlyGeneratedQueries() throws InterruptedException {
        // An empty condition text still generates a query.
        DynamicObject cfg = employeeQuery("");
        String first = cfg.getString("queryconfignumber");
        // The generated number is hrdi_1emp, then four digits, then query.
        assertTrue(first.matches("hrdi_1emp\\d{4}query"), first);
        QueryEntityType query = (QueryEntityType) EntityMetadataCache.getDataEntityType(first);
        assertEquals("qt_emp", query.getEntityName());
        // The first join links qt_dept through the employee's dept field to the department id.
        assertEquals("[qt_dept, dept, id]", Arrays.toString(query.getJoinConditions().get(0)));
        assertTrue(query.getProperty("qt_dept.city") != null && query.getProperty("tags.name") != null);

        // The pause puts the second generation at a later time than the first. The test then
        // requires a new number and the old metadata gone.
        Thread.sleep(2);
        service.generateQuery(new DynamicObject[]{cfg});
        String second = cfg.getString("queryconfignumber");
        assertFalse(first.equals(second));
        // The replaced query is removed from the metadata cache.
        assertNull(EntityMetadataCache.find(first));
        assertTrue(EntityMetadataCache.find(second) instanceof QueryEntityType);

        // switched to a hand-picked query (type "2"): that one is kept as it is, the generated one is dropped
        saveConfig(cfg);
        // The hand-picked view's metadata instance is captured so that the test can check, by
        // identity, that it is left as it is.
        QueryEntityType view = (QueryEntityType) EntityMetadataCache.getDataEntityType("qt_empview");
        cfg.set("queryconfigtype", "2");
        cfg.set("queryconfignumber", "qt_empview");
        service.generateQuery(new DynamicObject[]{cfg});
        assertEquals("qt_empview", cfg.getString("queryconfignumber"));
        assertTrue(EntityMetadataCache.find("qt_empview") == view);
        assertNull(EntityMetadataCache.find(second));
    }

    @Test
    void publishWritesTheScriptApiAndCancelRemovesIt() {
        DynamicObject cfg = employeeQuery("");
        HRBaseServiceHelper apis = new HRBaseServiceHelper("openapi_scriptapi");
        // An empty array publishes nothing and returns false.
        assertFalse(service.publishQueryOpenApi(new DynamicObject[0]));

        assertTrue(service.publishQueryOpenApi(new DynamicObject[]{cfg}));
        // Publishing again still leaves exactly one API row, as the count below shows.
        assertTrue(service.publishQueryOpenApi(new DynamicObject[]{cfg}));

        DynamicObject[] published = apis.query("number,urlformat,httpmethod,prescript_tag,bodyentryentity.paramname,"
                + "bodyentryentity.must,respentryentity.respparamname,respentryentity.pid,respentryentity.resp_level,"
                + "errorcodeentity.errorcode", new QFilter[0]);
        assertEquals(1, published.length);
        DynamicObject api = published[0];
        // The API number is the config number followed by /query, and it is served by POST under
        // /v2/hrdi/.
        assertEquals("empquery/query", api.getString("number"));
        assertEquals("/v2/hrdi/empquery/query", api.getString("urlformat"));
        assertEquals("POST", api.getString("httpmethod"));
        // The pre-script builds queryparam from limit, offset and each declared parameter, then
        // passes it along with the config number.
        assertTrue(api.getString("prescript_tag").contains("var queryparam = {limit:limit,offset:offset,minAge:minAge};\n"
                + "var params = ['empquery',queryparam];"));
        assertEquals("[limit, offset, minAge]", names(api.getDynamicObjectCollection("bodyentryentity"), "paramname"));
        // Of the body parameters, only minAge is required.
        assertEquals("[0, 0, 1]", names(api.getDynamicObjectCollection("bodyentryentity"), "must"));
        DynamicObjectCollection resp = api.getDynamicObjectCollection("respentryentity");
        // result is the root response node, and every alias follows as a child of it.
        assertEquals("[result, empNo, age, city, tagNames, active, hired]", names(resp, "respparamname"));
        long resultId = resp.get(0).getLong("id");
        // Each alias row points back to result's id and sits at level "2".
        assertTrue(resp.stream().skip(1).allMatch(r -> r.getLong("pid") == resultId && "2".equals(r.getString("resp_level"))));
        assertEquals(3, api.getDynamicObjectCollection("errorcodeentity").size());
        // Publishing also marks the config as published and stamps publishtime.
        DynamicObject stored = new HRBaseServiceHelper("hrdi_queryapiconfig").queryOne("ispublishapi,publishtime", cfg.getPkValue());
        assertTrue(stored.getBoolean("ispublishapi"));
        assertTrue(stored.getDate("publishtime") != null);

        // A null array cancels nothing and returns false.
        assertFalse(service.cancelQueryOpenApi(null));
        assertTrue(service.cancelQueryOpenApi(new DynamicObject[]{cfg}));
        assertEquals(0, apis.query("id", new QFilter[0]).length);
        assertFalse(new HRBaseServiceHelper("hrdi_queryapiconfig").queryOne("ispublishapi", cfg.getPkValue()).getBoolean("ispublishapi"));
    }

    private String names(DynamicObjectCollection rows, String field) {
        List<String> values = new ArrayList<>();
        rows.forEach(row -> values.add(String.valueOf(row.get(field))));
        return values.toString();
    }

    private void departmentsAndEmployees() {
        DynamicObject paris = save("qt_dept", "number", "D1", "name", "Sales", "city", "Paris");
        DynamicObject rome = save("qt_dept", "number", "D2", "name", "R&D", "city", "Rome");
        // Four employees: E1, 25, Paris, inactive, hired 2020-03-01; E2, 35, Paris, active,
        // 2022-01-10; E3, 45, Rome, inactive, 2022-05-05; E5, 40, Rome, active, 2019-12-31.
        hire(emp("E1", 25, paris), false, "2020-03-01");
        hire(emp("E2", 35, paris), true, "2022-01-10");
        hire(emp("E3", 45, rome), false, "2022-05-05");
        hire(emp("E5", 40, rome), true, "2019-12-31");
    }

    private void hire(DynamicObject emp, boolean active, String date) {
        emp.set("active", active);
        try {
            // The date is parsed in the JVM default time zone; a bad date surfaces as an
            // IllegalArgumentException.
            emp.set("hiredate", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
        new HRBaseServiceHelper("qt_emp").save(new DynamicObject[]{emp});
    }

    @Test
    void queryDataNeedsParamsAndAKnownConfigAndCapsTheLimit() {
        departmentsAndEmployees();
        employeeQuery(conditions("0", null,
                new String[]{"c1", "age", "GREATEROREQUAL", "minAge", "1", "integer"},
                new String[]{"c2", "qt_dept.city", "IN", "Paris,Rome", "0", "string"}));
        // Caps the page size at 3.
        ServiceFactory.getService(IHRDIBaseConfigDomainService.class).updateBaseConfigValue("int.query.page.limit_max", "3");

        // Without any parameters, queryData returns nothing, as it does for an unknown config.
        assertTrue(service.queryData("empquery", new HashMap<>()).isEmpty());
        assertTrue(service.queryData("nosuchquery", params("minAge", 30)).isEmpty());
        // no minAge: its condition is dropped; the limit asked for is above the maximum
        assertEquals("[E3, E5, E2]", column(service.queryData("empquery", params("limit", 10)), "empNo").toString());
        // minAge 41 keeps only E3, who is 45.
        assertEquals("[E3]", column(service.queryData("empquery", params("limit", 1, "minAge", 41)), "empNo").toString());
    }

    @Test
    void customExpressionKeepsBracketsAndConvertsBooleansAndDates() {
        departmentsAndEmployees();
        // Type "2" takes a custom expression. c1 opens a bracket and joins with or; c2 closes it
        // and joins with and. Together they give (c1 or c2) and c3.
        DynamicObject cfg = employeeQuery(conditions("2", "[{\"name\":\"c1\",\"logical\":\"or\",\"leftBracket\":\"(\"},"
                        + "{\"name\":\"c2\",\"logical\":\"and\",\"rightBracket\":\")\"},{\"name\":\"c3\"}]",
                new String[]{"c1", "number", "EQUAL", "E1", "0", "string"},
                new String[]{"c2", "active", "EQUAL", "isActive", "1", "boolean"},
                new String[]{"c3", "hiredate", "GREATEROREQUAL", "2021-06-01", "0", "date"}));

        // With isActive "true", c1 matches E1 and c2 matches E2 and E5. c3 keeps hires on or after
        // 2021-06-01, which are E2 and E3. The overlap is E2, and the text "true" is read as a
        // boolean.
        assertEquals("[E2]", column(service.queryData("empquery", params("isActive", "true")), "empNo").toString());
        // E1 meets c1 but is hired before the date, which an unbracketed "c1 or (c2 and c3)" would let through
        assertEquals("[E3]", column(service.queryData("empquery", params("isActive", false)), "empNo").toString());
        // A config with no conditions gives a null filter.
        assertNull(service.getQueryFilter(QueryApiFixture.config("none"), params("isActive", true)));
        assertTrue(service.getQueryFilter(cfg, params("isActive", true)).toString().contains("hiredate"));
    }

    @Test
    void handPickedQueryObjectIsQueriedDirectly() {
        departmentsAndEmployees();
        DynamicObject cfg = QueryApiFixture.config("viewquery");
        // Type "2" points at the existing query object qt_empview, which is queried as it is, and
        // the join rows are cleared.
        cfg.set("queryconfigtype", "2");
        cfg.set("queryconfignumber", "qt_empview");
        cfg.set("mainentityobj", QueryApiFixture.entityObject("qt_empview", "Employee view"));
        cfg.getDynamicObjectCollection("relentryentity").clear();
        field(cfg, "number", "no", "String", "TextProp", "qt_emp");
        // Under type "1", either condition suffices: E1 passes by being under 30, and E5 passes by
        // its number matching 5 under RIGHTLIKE.
        cfg.set("conditionvalue_tag", conditions("1", null,
                new String[]{"c1", "age", "LESS", "30", "0", "integer"},
                new String[]{"c2", "number", "RIGHTLIKE", "5", "0", "string"}));
        saveConfig(cfg);

        // offset 0 with no limit returns both matches.
        assertEquals("[E1, E5]", column(service.queryData("viewquery", params("offset", 0)), "no").toString());
    }
}
