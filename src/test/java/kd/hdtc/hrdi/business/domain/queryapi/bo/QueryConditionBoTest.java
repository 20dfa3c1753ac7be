/*
 * Tests the data QueryConditionBo hands to the condition editor. It checks the stored conditions,
 * pruned against the field catalogue and the declared params, the rebuilt expression, the operator
 * and param lists by type, the entity and field tree, and the base data groups. setUp stores four
 * conditions and builds the field map with the catalogue helper. Each case builds a new bo over
 * the same config with view or edit status, and optionally with a param number being edited.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.conditions;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.param;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryCondition;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryConditionValue;

class QueryConditionBoTest {
    private DynamicObject cfg;
    private Map<String, QueryFieldModel> fields;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        cfg = QueryApiFixture.config("cond");
        param(cfg, "minAge", "integer", false);
        param(cfg, "city", "string", true);
        // A param with an empty number, which does not appear under valueParam.
        param(cfg, "", "boolean", false);
        // The expression is c1 and c2 or (c3 and c4). c2 names a field missing from the catalogue,
        // and the value "removed" in c3 names no declared param.
        cfg.set("conditionvalue_tag", conditions("2", "[{\"name\":\"c1\",\"logical\":\"and\"},{\"name\":\"c2\",\"logical\":\"or\"},"
                        + "{\"name\":\"c3\",\"logical\":\"and\",\"leftBracket\":\"(\"},{\"name\":\"c4\",\"rightBracket\":\")\"}]",
                new String[]{"c1", "age", "GREATEROREQUAL", "minAge", "1", "integer"},
                new String[]{"c2", "qt_emp.nosuch", "EQUAL", "x", "0", "string"},
                new String[]{"c3", "active", "EQUAL", "removed", "1", "boolean"},
                new String[]{"c4", "qt_dept.city", "IN", "city", "1", "string"}));
        fields = QueryApiEntityInfoParseBoTest.catalogue(cfg);
    }

    /**
     * The stored conditions come back as a JSON string under "value". This helper parses it and
     * maps each condition with f.
     */
    private List<String> stored(Map<String, Object> data, java.util.function.Function<QueryCondition, String> f) {
        QueryConditionValue value = JSON.parseObject((String) data.get("value"), QueryConditionValue.class);
        return value.getConditionList().stream().map(f).collect(Collectors.toList());
    }

    @Test
    void editorDataPrunesConditionsAndBuildsTheParamTree() {
        Map<String, Object> data = new QueryConditionBo(cfg, fields, OperationStatus.VIEW).getCustomApData("true");

        assertEquals("view", data.get("pageState"));
        // c2 is dropped because qt_emp.nosuch is not in the field map.
        assertEquals("[c1, c3, c4]", stored(data, QueryCondition::getName).toString());
        // c3 stays, but its value is emptied because no param is numbered "removed". The display
        // values take the param names.
        assertEquals("[minAge, , city]", stored(data, QueryCondition::getValue).toString());
        assertEquals("[P minAge, , P city]", stored(data, QueryCondition::getDisplayValue).toString());
        // With c2 gone, its "or" goes too, leaving the "and" of c1 before the bracketed c3 and c4.
        assertEquals("{value=c1and(c3andc4)}", data.get("conditionExpress").toString());
        assertEquals("[basedata, boolean, date, dynamicObject, enum, mul_dynamicObject, mul_enum, number, string]",
                new TreeSet<>(((Map<?, ?>) data.get("comparisonOpt")).keySet()).toString());
        assertEquals(10, ((List<?>) ((Map<?, ?>) data.get("comparisonOpt")).get("string")).size());
        // Only the integer and string params are grouped here; the boolean param has an empty
        // number.
        assertEquals("[integer, string]", new TreeSet<>(((Map<?, ?>) data.get("valueParam")).keySet()).toString());

        JSONArray entities = (JSONArray) data.get("param");
        assertEquals("[Employee, Department]", entities.stream().map(e -> ((JSONObject) e).getString("text"))
                .collect(Collectors.toList()).toString());
        Map<String, JSONObject> employee = ((JSONObject) entities.get(0)).getJSONArray("children").stream()
                .map(o -> (JSONObject) o).collect(Collectors.toMap(o -> o.getString("fullFieldNumber"), o -> o));
        assertEquals("2 number integer", leaf(employee.get("qt_emp.age")));
        assertEquals(2, employee.get("qt_emp.gender").getJSONArray("enumList").size());
        assertEquals("yyyy-MM-dd", employee.get("qt_emp.hiredate").getString("dateFormat"));
        JSONObject dept = employee.get("qt_emp.dept");
        // A base data field is a level-2 node whose number points at the base entity's id. Its
        // sub-fields sit at level 3, with names prefixed by the entity's display name.
        assertEquals("2 dept.id dynamicObject", dept.getString("level") + " " + dept.getString("number") + " " + dept.getString("typeDetail"));
        JSONObject city = dept.getJSONArray("children").stream().map(o -> (JSONObject) o)
                .filter(o -> "dept.city".equals(o.getString("id"))).findFirst().get();
        assertEquals("3 dynamicObject string Employee.dept.city", leaf(city) + " " + city.getString("name"));
        // Each key joins the type detail and the base entity number: one key for single and one
        // for multi base data.
        assertEquals("[dynamicObject_qt_dept, mul_dynamicObject_qt_tag]",
                new TreeSet<>(((Map<?, ?>) data.get("basedataParam")).keySet()).toString());

        // a second field of the same base data with no sub-field selected merges into the first
        QueryFieldModel dept2 = JSON.parseObject(JSON.toJSONString(fields.get("dept")), QueryFieldModel.class);
        // The JSON round trip gives an independent copy, so only the new model gets the changed
        // numbers.
        dept2.setFullFieldNumber("qt_emp.dept2");
        dept2.setQueryFieldNumber("dept2");
        fields.put("dept2", dept2);
        data = new QueryConditionBo(cfg, fields, OperationStatus.VIEW).getCustomApData("true");
        // There is still one entry under dynamicObject_qt_dept, although two fields now point at
        // qt_dept.
        assertEquals(1, ((List<?>) ((Map<?, ?>) data.get("basedataParam")).get("dynamicObject_qt_dept")).size());

        // editing constant "city" clears it from its condition; any other status is edit mode
        data = new QueryConditionBo(cfg, fields, OperationStatus.EDIT, "city").getCustomApData("false");
        assertEquals("edit", data.get("pageState"));
        // The value of c4, the condition that uses city, is cleared, and c3 stays empty.
        assertEquals("[minAge, , ]", stored(data, QueryCondition::getValue).toString());
    }

    /**
     * Returns the level, type detail and type of a tree node, joined by spaces.
     */
    private String leaf(JSONObject o) {
        return o.getString("level") + " " + o.getString("typeDetail") + " " + o.getString("type");
    }
}
