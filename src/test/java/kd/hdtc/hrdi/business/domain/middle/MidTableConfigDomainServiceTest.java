/*
 * Exercises the mid-table config domain service on the tmid_contract entity, mostly through
 * MidTableFixtures. The tests cover building the field tree from entity metadata with blacklists
 * applied, and rebuilding it while keeping a user's earlier choices. They also cover deriving the
 * mid-table name, turning a saved config into metadata generation parameters, lookups by mid table
 * and by entity, and deletes. Each test begins with an emptied store, so configs and blacklist
 * rows never carry over. The private helpers at the end pull a column out of the rows, or find a
 * row by entitynumber.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableConfigDomainServiceTest {
    private final IMidTableConfigDomainService service = ServiceFactory.getService(IMidTableConfigDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void fieldTreeFollowsMetadataFormOrderAndBlacklists() {
        // An entity-level blacklist row hiding tmid_contract's remark field; it must be saved
        // before the tree is built, or remark would appear.
        HRBaseServiceHelper black = new HRBaseServiceHelper("hrdi_bizfieldblacklist");
        DynamicObject row = black.generateEmptyDynamicObject();
        row.set("entityobj", "tmid_contract");
        row.set("fieldselect", "remark");
        black.save(new DynamicObject[]{row});

        List<DynamicObject> tree = MidTableFixtures.tree("tmid_contract").getDynamicObjectList();

        // global (creator) and entity (remark) blacklists and attachments left out; must-input plain fields first
        assertEquals(Arrays.asList("tmid_contract", "billhead", "id", "billno", "name", "org", "signdate", "enddate",
                "fileentry", "fileentry.id", "entryentity", "entryentity.id", "item", "amount",
                "treeentryentity", "treeentryentity.id", "treeentryentity.pid", "node"), column(tree, "entitynumber"));
        // Maps each row id to its entitynumber so that pid values can be resolved to parent node
        // names.
        Map<Object, String> nodeOf = new HashMap<>();
        tree.forEach(r -> nodeOf.put(r.get("id"), r.getString("entitynumber")));
        // amount hangs under the entryentity node, while a header field such as org hangs under
        // billhead.
        assertEquals("entryentity", nodeOf.get(find(tree, "amount").get("pid")));
        assertEquals("billhead", nodeOf.get(find(tree, "org").get("pid")));
        DynamicObject org = find(tree, "org");
        // A base-data field starts with "number" as its reference property.
        assertEquals("number", org.getString("referenceprop"));
        // org comes marked as must-input and as an integration field, whereas amount below is not
        // an integration field.
        assertTrue(org.getBoolean("isbasedata") && org.getBoolean("ismustinput") && org.getBoolean("isintegrationfield"));
        // A must-input field's display name is given a trailing "*".
        assertTrue(org.getString("entityname").endsWith("*"));
        assertFalse(find(tree, "amount").getBoolean("isintegrationfield"));
        // a node is checked only when all its fields are must-input
        assertFalse(find(tree, "entryentity").getBoolean("ismustinput"));
    }

    @Test
    void rebuiltTreeKeepsTheUsersChoices() {
        // The old tree is the one stored with a saved config in which amount was ticked.
        DynamicObjectCollection old = MidTableFixtures.saveConfig("tmid_contract", "hrdi_0contract", "amount")
                .getDynamicObjectCollection("treeentryentity");
        // Simulates a user's edits: a different reference property, existence validation switched
        // on, and a tick on the entryentity node.
        find(old, "org").set("referenceprop", "name");
        find(old, "org").set("isvalidateexist", true);
        find(old, "entryentity").set("isintegrationfield", true);

        MidTableConfigBo bo = MidTableFixtures.tree("tmid_contract");
        // Merges the stored rows into a freshly built tree.
        List<DynamicObject> rows = service.buildEntryByOldValue(old, bo);

        // The field-level choices on amount and org survive the rebuild.
        assertTrue(find(rows, "amount").getBoolean("isintegrationfield"));
        assertEquals("name", find(rows, "org").getString("referenceprop"));
        assertTrue(find(rows, "org").getBoolean("isvalidateexist"));
        // The tick set on the entryentity node is not carried over, and name, which was never
        // ticked, stays unticked.
        assertFalse(find(rows, "entryentity").getBoolean("isintegrationfield"));
        assertFalse(find(rows, "name").getBoolean("isintegrationfield"));
    }

    @Test
    void midTableNameDropsTheAppPrefixes() {
        // The current ISV info is kept so the finally block can reset the flag to false on the
        // same object.
        ISVServiceHelper.ISVInfo isv = ISVServiceHelper.getISVInfo();
        try {
            ISVServiceHelper.setISVInfo(isv, false);
            // With the flag false, the hrpi_ prefix is dropped, and so is a leading abc_ ahead of
            // it.
            assertEquals("hrdi_0person", service.getMidTableName("hrpi_person"));
            assertEquals("hrdi_0person", service.getMidTableName("abc_hrpi_person"));
            ISVServiceHelper.setISVInfo(isv, true);
            // With the flag true, only the leading abc_ segment goes and hrpi_ stays.
            assertEquals("hrdi_0hrpi_person", service.getMidTableName("abc_hrpi_person"));
            // The name is capped at 30 characters: "hrdi_0" (6) plus 24 letters, so the trailing
            // "yz" is cut.
            assertEquals("hrdi_0abcdefghijklmnopqrstuvwx", service.getMidTableName("hrpi_abcdefghijklmnopqrstuvwxyz"));
        } finally {
            ISVServiceHelper.setISVInfo(isv, false);
        }
    }

    @Test
    void genParamHasOneColumnPerCheckedFieldWithRangesMerged() {
        // Saves a config with signdate, enddate and amount ticked on top of the fields the tree
        // ticks itself.
        long id = MidTableFixtures.saveConfig("tmid_contract", "hrdi_0contract", "signdate", "enddate", "amount").getLong("id");

        // 42L has no config, so it is simply absent from the resulting map rather than raising an
        // error.
        Map<Long, MetadataGenParam> params = service.batchBuildGenParam(new HashSet<>(Arrays.asList(id, 42L)));

        assertEquals(Collections.singleton(id), params.keySet());
        MetadataGenParam param = params.get(id);
        assertEquals("hrdi_0contract", param.getBaseParam().getMetadataNumber());
        assertEquals("tmid_contract", param.getBaseParam().getRefEntityNumber());
        Map<String, FieldParam> byNumber = param.getFieldParamList().stream().collect(Collectors.toMap(FieldParam::getNumber, f -> f));
        // signdate and enddate do not become columns of their own; they are merged into a single
        // "term" column.
        assertEquals(new HashSet<>(Arrays.asList("billno", "org", "term", "item", "amount")), byNumber.keySet());
        assertTrue(byNumber.get("org").isBasedata());
        assertEquals("number", byNumber.get("org").getBasedataPropNumber());
        // The merged column records which source fields supply its start and end dates.
        assertEquals("signdate", byNumber.get("term").getFieldRuleMap().get("StartDateFieldKey"));
        assertEquals("enddate", byNumber.get("term").getFieldRuleMap().get("EndDateFieldKey"));
    }

    @Test
    void lookupsByMidTableAndByEntity() {
        DynamicObject cfg = MidTableFixtures.saveConfig("tmid_contract", "hrdi_0contract", "amount");

        MidTableConfig byMid = service.getMidTableConfigByMidTable("hrdi_0contract");
        // The config's field list holds every tree row, not only the ticked ones.
        assertEquals(cfg.getDynamicObjectCollection("treeentryentity").size(), byMid.getFieldConfigList().size());
        // Only integration fields are listed, in tree order.
        assertEquals(Arrays.asList("billno", "org", "item", "amount"), service.getMidTableIntFieldListByMidTable("hrdi_0contract"));
        // Rows are grouped by node, with entry nodes keyed as "entity.entry".
        Map<String, List<MidTableConfigField>> intFields = service.getEntityFieldByBizNumber("tmid_contract", true);
        assertEquals(Arrays.asList("billno", "org"), aliases(intFields.get("tmid_contract")));
        assertEquals(Arrays.asList("item", "amount"), aliases(intFields.get("tmid_contract.entryentity")));
        // With false, non-integration fields are included too, such as the tree entry's id, pid
        // and node rows.
        assertEquals(Arrays.asList("treeentryentity.id", "treeentryentity.pid", "node"),
                aliases(service.getEntityFieldByBizNumber("tmid_contract", false).get("tmid_contract.treeentryentity")));

        // preset template flags
        assertTrue(service.isConfigTplMustInput("hrpi_person", "number"));
        assertFalse(service.isConfigTplMustInput("hrpi_person", "gender"));
        // Querying the template entity by its fixed preset id finds exactly one row.
        assertEquals(1, service.queryMidTableConfig("hrdi_midtableconfigtpl", "id",
                Collections.singletonList(18100000000000001L)).length);
        // An empty id list yields null rather than an empty array.
        assertNull(service.queryMidTableConfig("hrdi_intsource", "id", Collections.<Long>emptyList()));

        // a disabled config is still found by its mid table, no longer by its entity
        cfg.set("enable", "0");
        // Saves the config again with enable set to "0".
        new HRBaseServiceHelper("hrdi_midtableconfig").save(new DynamicObject[]{cfg});
        // The disabled config is no longer returned by entity, and its field lookup becomes empty.
        assertNull(service.getMidTableConfigByBizNumber("tmid_contract"));
        assertTrue(service.getEntityFieldByBizNumber("tmid_contract", false).isEmpty());
        // By mid table the disabled config is still found, with the same field list as before.
        assertEquals(byMid.getFieldConfigList().size(), service.getMidTableConfigByMidTable("hrdi_0contract").getFieldConfigList().size());
        // An unknown mid table gives null.
        assertNull(service.getMidTableConfigByMidTable("hrdi_0none"));
    }

    @Test
    void deleteByIdNumberAndEntity() {
        HRBaseServiceHelper cfgs = new HRBaseServiceHelper("hrdi_midtableconfig");
        // Three configs on three entities, so each delete variant can be seen removing exactly one
        // of them.
        long a = MidTableFixtures.saveConfig("tmid_contract", "hrdi_0contract").getLong("id");
        MidTableFixtures.saveConfig("hrpi_person", "hrdi_0person");
        MidTableFixtures.saveConfig("haos_adminorgdetail", "hrdi_0adminorgdetail");

        service.deleteMidTableConfigById(a);
        // After deleting by id, the remaining configs are listed in number order.
        assertEquals(Arrays.asList("hrdi_0adminorgdetail", "hrdi_0person"), numbers(cfgs));
        service.deleteMidTableConfigByNumber("hrdi_0person");
        assertEquals(Collections.singletonList("hrdi_0adminorgdetail"), numbers(cfgs));
        // Deleting by entity number removes the last config.
        service.deleteByEntity(Collections.singletonList("haos_adminorgdetail"));
        assertTrue(numbers(cfgs).isEmpty());
    }

    private static List<String> numbers(HRBaseServiceHelper cfgs) {
        // The query is ordered by number so the list comparisons are deterministic.
        return Arrays.stream(cfgs.query("number", null, "number")).map(o -> o.getString("number")).collect(Collectors.toList());
    }

    private static List<String> aliases(List<MidTableConfigField> fields) {
        return fields.stream().map(MidTableConfigField::getNumberAlias).collect(Collectors.toList());
    }

    /**
     * Collects one column's values in row order, which lets the tree order be compared as a list.
     */
    private static List<String> column(List<DynamicObject> rows, String name) {
        List<String> r = new ArrayList<>();
        rows.forEach(o -> r.add(o.getString(name)));
        return r;
    }

    /**
     * Returns the first row with the given entitynumber; Optional.get throws if there is none,
     * which fails the test.
     */
    private static DynamicObject find(List<DynamicObject> rows, String number) {
        return rows.stream().filter(o -> number.equals(o.getString("entitynumber"))).findFirst().get();
    }
}
