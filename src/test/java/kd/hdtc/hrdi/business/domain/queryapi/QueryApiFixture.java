/*
 * Builds test data for the query API tests: saved entity-object rows, saved qt_emp employees, and
 * hrdi_queryapiconfig objects. config returns an unsaved config with qt_emp as main entity and one
 * relation to qt_dept. Callers then add query fields and request params with field and param,
 * which append entry rows in place. conditions builds the JSON string that tests store in
 * conditionvalue_tag. saveConfig persists the config, though config itself already saves the two
 * entity-object rows it points at.
 */
package kd.hdtc.hrdi.business.domain.queryapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Test data: employees (qt_emp) with a department (qt_dept) and tags (qt_tag), and query API configs over them. */
public final class QueryApiFixture {
    private QueryApiFixture() {
    }

    /**
     * The given number is written as both id and number, so the row can be found by its entity
     * number. config calls this for qt_emp and qt_dept on every call.
     */
    public static DynamicObject entityObject(String number, String name) {
        return MappingFixtures.save("bos_entityobject", "id", number, "number", number, "name", name);
    }

    /**
     * Each tag becomes one row of the tags collection, with fbasedataid holding the tag. The
     * employee is saved before it is returned, so tests can query it at once.
     */
    public static DynamicObject emp(String number, int age, DynamicObject dept, DynamicObject... tags) {
        DynamicObject emp = new HRBaseServiceHelper("qt_emp").generateEmptyDynamicObject();
        emp.set("number", number);
        emp.set("name", "Emp " + number);
        emp.set("age", age);
        emp.set("dept", dept);
        for (DynamicObject tag : tags) {
            emp.getDynamicObjectCollection("tags").addNew().set("fbasedataid", tag);
        }
        new HRBaseServiceHelper("qt_emp").save(new DynamicObject[]{emp});
        return emp;
    }

    /** A generated-type ("0") config over qt_emp joined to qt_dept by emp.dept = dept.id, not yet saved. */
    public static DynamicObject config(String number) {
        DynamicObject cfg = new HRBaseServiceHelper("hrdi_queryapiconfig").generateEmptyDynamicObject();
        cfg.set("number", number);
        cfg.set("name", "Query " + number);
        cfg.set("requestmethod", "POST");
        cfg.set("queryconfigtype", "0");
        DynamicObject emp = entityObject("qt_emp", "Employee");
        DynamicObject dept = entityObject("qt_dept", "Department");
        cfg.set("mainentityobj", emp);
        // This is the only relation row: qt_emp.dept on the left is matched to qt_dept.id on the
        // right.
        DynamicObject rel = cfg.getDynamicObjectCollection("relentryentity").addNew();
        rel.set("leftentityobj", emp);
        rel.set("leftentityfield", "dept");
        rel.set("leftentityfieldname", "Department");
        rel.set("rightentityobj", dept);
        rel.set("rightentityfield", "id");
        rel.set("rightentityfieldname", "id");
        return cfg;
    }

    public static void field(DynamicObject cfg, String fieldNumber, String alias, String valueType, String fieldType,
                      String entity) {
        DynamicObjectCollection rows = cfg.getDynamicObjectCollection("queryentryentity");
        DynamicObject row = rows.addNew();
        row.set("fieldnumber", fieldNumber);
        row.set("queryfieldnumber", fieldNumber);
        // The entity prefix is added only when it is absent: field "age" with entity "qt_emp"
        // gives "qt_emp.age", while "qt_emp.age" stays as it is. queryfieldnumber keeps
        // fieldNumber as given.
        row.set("fullfieldnumber", fieldNumber.startsWith(entity + ".") ? fieldNumber : entity + "." + fieldNumber);
        row.set("fieldname", fieldNumber);
        row.set("fieldalias", alias);
        row.set("fieldvaluetype", valueType);
        row.set("fieldtype", fieldType);
        row.set("queryentitynumber", entity);
        row.set("queryentityname", entity);
        row.set("fielddescription", "the " + alias);
    }

    /**
     * Every param is marked required. Its name is "P " plus its number, which is the display value
     * the condition tests expect.
     */
    public static void param(DynamicObject cfg, String number, String type, boolean mulValue) {
        DynamicObject row = cfg.getDynamicObjectCollection("requestentryentity").addNew();
        row.set("paramnumber", number);
        row.set("paramname", "P " + number);
        row.set("paramtype", type);
        row.set("mulvalue", mulValue);
        row.set("must", true);
    }

    /** A condition JSON: expressType, then per condition name, param, operator, value, valueType, valueDataType. */
    public static String conditions(String expressType, String expressJson, String[]... conditions) {
        StringBuilder sb = new StringBuilder("{\"conditionExpressType\":\"" + expressType + "\",\"conditionList\":[");
        for (int i = 0; i < conditions.length; i++) {
            String[] c = conditions[i];
            // Each array must hold six strings in the Javadoc order. A shorter array makes
            // String.format throw MissingFormatArgumentException, and extra strings are ignored.
            // The Object[] cast passes the strings as the format arguments.
            sb.append(i > 0 ? "," : "").append(String.format("{\"name\":\"%s\",\"param\":\"%s\",\"operators\":\"%s\","
                    + "\"value\":\"%s\",\"valueType\":\"%s\",\"valueDataType\":\"%s\"}", (Object[]) c));
        }
        // A null expression list is written as an empty JSON array.
        return sb.append("],\"conditionExpressList\":").append(expressJson == null ? "[]" : expressJson).append("}").toString();
    }

    /**
     * Returns its argument, so a test can save the config and keep using the same object.
     */
    public static DynamicObject saveConfig(DynamicObject cfg) {
        new HRBaseServiceHelper("hrdi_queryapiconfig").save(new DynamicObject[]{cfg});
        return cfg;
    }
}
