/*
 * Tests the two validators of QueryConditionValueBo on a config with three fields and three
 * params. Each case stores new condition JSON in conditionvalue_tag and builds a fresh bo over it.
 * conditionCompleteValidate names conditions that lack a field or a needed value. qFilterValidate
 * returns an empty string for a valid filter and a message otherwise.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.conditions;
import static kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.queryapi.IQueryApiConfigDomainService;
import kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture;

class QueryConditionValueBoTest {
    private DynamicObject cfg;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        cfg = QueryApiFixture.config("valid");
        QueryApiFixture.field(cfg, "age", "age", "Integer", "IntegerProp", "qt_emp");
        QueryApiFixture.field(cfg, "active", "active", "Boolean", "BooleanProp", "qt_emp");
        QueryApiFixture.field(cfg, "hiredate", "hired", "Date", "DateProp", "qt_emp");
        param(cfg, "ages", "number", true);
        param(cfg, "flag", "boolean", false);
        param(cfg, "day", "date", false);
        // Runs generateQuery on the config once its fields and params are in place, before any
        // case builds a bo.
        ServiceFactory.getService(IQueryApiConfigDomainService.class).generateQuery(new DynamicObject[]{cfg});
    }

    /**
     * Overwrites the config's condition JSON, so each call sees only its own conditions.
     */
    private QueryConditionValueBo bo(String expressType, String expressJson, String[]... conditions) {
        cfg.set("conditionvalue_tag", conditions(expressType, expressJson, conditions));
        return new QueryConditionValueBo(cfg);
    }

    @Test
    void incompleteConditionsAreNamed() {
        QueryConditionValueBo bo = bo("0", null,
                new String[]{"c1", "age", "IN", "ages", "1", "number"},
                new String[]{"c2", "age", "EQUAL", "", "0", "number"},
                new String[]{"c3", "hiredate", "ISNULL", "", "", ""},
                new String[]{"c4", "", "TODAY", "", "", ""});
        // c1 passes, and so does c3, because ISNULL needs no value. c2 uses EQUAL with no value
        // and c4 has no field, and their two messages are joined in condition order.
        assertEquals("查询条件c2不完整，请维护完整。查询条件c4不完整，请维护完整。", bo.conditionCompleteValidate());
    }

    @Test
    void filterValidationReportsUnbalancedBracketsWithPlaceholderValues() {
        String[][] conditions = {
            {"c1", "age", "IN", "ages", "1", "number"},
            {"c2", "active", "EQUAL", "flag", "1", "boolean"},
            {"c3", "hiredate", "GREATEROREQUAL", "day", "1", "date"}};
        String balanced = "[{\"name\":\"c1\",\"logical\":\"or\",\"leftBracket\":\"(\"},{\"name\":\"c2\",\"logical\":\"and\","
                + "\"rightBracket\":\")\"},{\"name\":\"c3\"}]";
        assertEquals("", bo("2", balanced, conditions).qFilterValidate());
        assertEquals("", bo("1", null, conditions).qFilterValidate());
        // With the valueType key removed, an ISNULL condition still passes.
        cfg.set("conditionvalue_tag", conditions("1", null, new String[]{"c1", "hiredate", "ISNULL", "", "", ""})
                .replace(",\"valueType\":\"\"", ""));
        assertEquals("", new QueryConditionValueBo(cfg).qFilterValidate());

        // Blanking the right bracket leaves the left bracket of c1 unmatched, so a non-empty
        // message comes back.
        String message = bo("2", balanced.replace("\")\"", "\"\""), conditions).qFilterValidate();
        assertTrue(message.startsWith("过滤条件中") && message.length() > "过滤条件中".length(), message);
    }
}
