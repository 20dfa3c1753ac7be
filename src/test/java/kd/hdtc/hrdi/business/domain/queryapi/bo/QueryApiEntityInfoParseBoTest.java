/*
 * Tests QueryApiEntityInfoParseBo against the fixture config. It checks the entity list derived
 * from the main entity and the relation rows, the field catalogue with its value and property
 * types, and the per-entity field trees. The catalogue helper is shared with QueryConditionBoTest,
 * which uses it as its field map.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture;
import kd.hdtc.hrdi.common.queryapi.model.QueryEntityModel;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

class QueryApiEntityInfoParseBoTest {

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * Runs getQueryEntityModelList with the config's own entity type first, and only then reads
     * the field list; both this file and QueryConditionBoTest use this order. Keys are query field
     * numbers in catalogue order, and a repeated number would keep its last model.
     */
    static Map<String, QueryFieldModel> catalogue(DynamicObject cfg) {
        QueryApiEntityInfoParseBo parse = new QueryApiEntityInfoParseBo(cfg);
        parse.getQueryEntityModelList(parse.getQueryEntityType());
        Map<String, QueryFieldModel> models = new LinkedHashMap<>();
        parse.getQueryFieldModelList().forEach(m -> models.put(m.getQueryFieldNumber(), m));
        return models;
    }

    /**
     * Renders the full number, the value and field type, and, for sub-fields of base data, the
     * owning property type and base entity, e.g. "qt_emp.dept.city String/TextProp in
     * BasedataProp:qt_dept".
     */
    private String describe(QueryFieldModel m) {
        return m.getFullFieldNumber() + " " + m.getValueType() + "/" + m.getFieldType()
                + (m.getBelongComplexFieldType() == null ? "" : " in " + m.getBelongComplexFieldType() + ":" + m.getBaseEntityName());
    }

    @Test
    void catalogueListsMainAndRelatedEntityFieldsWithPrefixes() {
        DynamicObject cfg = QueryApiFixture.config("cat");
        QueryApiEntityInfoParseBo parse = new QueryApiEntityInfoParseBo(cfg);
        // A new, unsaved config has no entity type yet, so null is passed below.
        assertNull(parse.getQueryEntityType());
        List<QueryEntityModel> entities = parse.getQueryEntityModelList(null);
        assertEquals("[qt_emp true, qt_dept false]", entities.stream()
                .map(e -> e.getEntityNumber() + " " + e.getMainEntity()).collect(Collectors.toList()).toString());

        Map<String, QueryFieldModel> models = catalogue(cfg);
        // Main-entity fields are keyed without a prefix ("age") and related-entity fields with one
        // ("qt_dept.city"). Sub-fields of base data and multi base data are keyed under their
        // field, as in "dept.city" and "tags.id".
        assertEquals("qt_emp.id Long/LongProp", describe(models.get("id")));
        assertEquals("qt_emp.age Integer/IntegerProp", describe(models.get("age")));
        assertEquals("qt_emp.hiredate Date/DateProp", describe(models.get("hiredate")));
        assertEquals("qt_emp.active Boolean/BooleanProp", describe(models.get("active")));
        assertEquals("qt_emp.gender String/ComboProp", describe(models.get("gender")));
        assertEquals("[1, 2]", models.get("gender").getComboItemList().stream().map(i -> i.getString("value"))
                .collect(Collectors.toList()).toString());
        assertTrue(models.get("gender").getComboItemList().get(1).getString("name").contains("Female"));
        assertEquals("qt_emp.dept Long/BasedataProp", describe(models.get("dept")));
        assertEquals("qt_emp.dept.city String/TextProp in BasedataProp:qt_dept", describe(models.get("dept.city")));
        assertEquals("qt_emp.tags.id String/TextProp in MulBasedataProp:qt_tag", describe(models.get("tags.id")));
        assertEquals("qt_emp.eduentry.school String/TextProp", describe(models.get("eduentry.school")));
        assertEquals("qt_dept.city String/TextProp", describe(models.get("qt_dept.city")));
        assertEquals("qt_dept.id Long/LongProp", describe(models.get("qt_dept.id")));

        Map<String, List<TreeNode>> trees = parse.getEntityNumberAndFieldTreeNodeListMap();
        assertEquals("[qt_emp, qt_dept]", trees.keySet().toString());
        // In the tree, the base data field is a node whose children are its sub-fields, and node
        // ids are full field numbers.
        TreeNode dept = trees.get("qt_emp").stream().filter(n -> "qt_emp.dept".equals(n.getId())).findFirst().get();
        assertTrue(dept.getChildren().stream().anyMatch(n -> "qt_emp.dept.city".equals(n.getId())));
    }
}
