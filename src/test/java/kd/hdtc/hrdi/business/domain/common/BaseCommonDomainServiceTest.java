/*
 * Tests the shared entity access service against the in-memory store in three scenarios. The first
 * runs commonCallOp with save, disable, delete and an unknown operation on source-system rows,
 * then checks count, a mixed-entity save, paging and lookup by id list. The second uses versioned
 * person rows: history ids resolve to their boid, current versions are found by boid, and
 * confirmchange creates a new current version. The third builds a mid-table config tree and
 * expects its field aliases to map to entity field paths. Fixture rows come from MonitorFixtures,
 * and the store is reset before each test.
 */
package kd.hdtc.hrdi.business.domain.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Generic entity access and operations that the sync, mid-table and outbound services share. */
class BaseCommonDomainServiceTest {
    private final IBaseCommonDomainService service = ServiceFactory.getService(IBaseCommonDomainService.class);
    private final HRBaseServiceHelper sys = new HRBaseServiceHelper("hrdi_sourcesys");

    @BeforeEach
    void reset() {
        // Clears the in-memory rows so each test starts from an empty store.
        MemoryStore.reset();
    }

    @Test
    void operationsReloadCopyAndRunOnTheStoredRows() {
        DynamicObject a = MonitorFixtures.sourceSys("A");
        DynamicObject b = MonitorFixtures.sourceSys("B");
        // Only id and name are loaded, so the change object carries no number; the save must still
        // keep number "A", which shows it merges the change into the stored row.
        DynamicObject change = sys.queryOne("id,name", a.getPkValue());
        change.set("name", "A renamed");

        // An empty result map means the operation reported no errors.
        assertTrue(service.commonCallOp("save", "hrdi_sourcesys", Collections.singletonList(change)).isEmpty());
        DynamicObject stored = sys.queryOne(a.getPkValue());
        assertEquals("A", stored.getString("number"));
        assertEquals("A renamed", stored.getString("name"));

        // Disabling with the same partial object sets enable to "0", leaving only B enabled, so
        // the count below is 1.
        assertTrue(service.commonCallOp("disable", "hrdi_sourcesys", Collections.singletonList(change)).isEmpty());
        assertEquals("0", sys.queryOne(a.getPkValue()).getString("enable"));
        assertEquals(1, service.count("hrdi_sourcesys", new QFilter[]{new QFilter("enable", "=", "1")}));
        // An unknown operation is reported under the "allFailed" key.
        assertTrue(service.commonCallOp("no_such_op", "hrdi_sourcesys", Collections.singletonList(b)).containsKey("allFailed"));
        // After delete, queryOne returns null for A's id.
        service.commonCallOp("delete", "hrdi_sourcesys", Collections.singletonList(change));
        assertNull(sys.queryOne(a.getPkValue()));

        DynamicObject log = service.generateEmptyDynamicObject("hrdi_intlog");
        log.set("batchnumber", "B9");
        b.set("name", "B2");
        // One save call takes rows of two entities: the new log row is inserted and B's renamed
        // row is updated.
        service.save(Arrays.asList(log, b));
        assertEquals("B2", sys.queryOne(b.getPkValue()).getString("name"));
        // Page start 0 with size 10 returns the single log row first.
        DynamicObject[] page = service.queryPageCollection("hrdi_intlog", "id,batchnumber", null, 0, 10);
        assertEquals("B9", page[0].getString("batchnumber"));
        // 404L matches no row, so the result is keyed by B's id alone.
        assertEquals(Collections.singleton(b.getPkValue()),
                service.queryDataByIdList("hrdi_sourcesys", "id,number", Arrays.asList(b.getPkValue(), 404L)).keySet());
    }

    @Test
    void historyRowsResolveToTheirCurrentVersion() {
        // Boid 1 gets a history version and a current version, and boid 2 gets one current
        // version.
        DynamicObject v1 = MonitorFixtures.save("hrpi_person", "number", "J1", "boid", 1L, "iscurrentversion", false);
        DynamicObject cur = MonitorFixtures.save("hrpi_person", "number", "J1", "boid", 1L, "iscurrentversion", true);
        MonitorFixtures.save("hrpi_person", "number", "J2", "boid", 2L, "iscurrentversion", true);

        // Both ids of boid 1 collapse to the single boid 1.
        assertEquals(Collections.singleton((Object) 1L),
                service.queryHisDataBoIdByIdList("hrpi_person", Arrays.asList(v1.getPkValue(), cur.getPkValue())));
        // The result is keyed by boid: 1 maps to the current J1 row, and 2 maps to J2.
        Map<Object, DynamicObject> current = service.queryCurrentVersionDataByIdList("hrpi_person", "id,boid,number",
                Arrays.asList((Object) 1L, 2L));
        assertEquals(cur.getPkValue(), current.get(1L).getPkValue());
        assertEquals(2, current.size());

        DynamicObject change = service.generateEmptyDynamicObject("hrpi_person");
        // The id is set to 1L, the same value as J1's boid.
        change.set("id", 1L);
        change.set("number", "J1");
        change.set("name", "Jane");
        // After confirmchange, the current version holds name "Jane" and status "C", and the
        // non-current count grows from 1 to 2, so the previous current row became history.
        assertTrue(service.commonCallOp("confirmchange", "hrpi_person", Collections.singletonList(change)).isEmpty());
        DynamicObject now = service.queryCurrentVersionDataByIdList("hrpi_person", "id,boid,name,status", Arrays.asList((Object) 1L)).get(1L);
        assertEquals("Jane|C", now.getString("name") + "|" + now.getString("status"));
        assertEquals(2, service.count("hrpi_person", new QFilter[]{new QFilter("iscurrentversion", "=", false)}));
        // No source-system rows exist yet, so the numbers S1 and S3 find nothing.
        List<DynamicObject> found = service.loadBaseDataFromDBWithRefProp(null, "hrdi_sourcesys",
                new HashSet<>(Arrays.asList("S1", "S3")), "sourcesys", "hrdi_intlog");
        assertTrue(found.isEmpty());
        MonitorFixtures.sourceSys("S1");
        // With S1 now stored, only S1 is found; S3 still has no row.
        found = service.loadBaseDataFromDBWithRefProp(null, "hrdi_sourcesys", new HashSet<>(Arrays.asList("S1", "S3")),
                "sourcesys", "hrdi_intlog");
        assertEquals(1, found.size());
        assertEquals("S1", found.get(0).getString("number"));
    }

    @Test
    void midTableAliasesMapToEntityFields() {
        // The tree has a head row for hrpi_person (pid 0), a billhead row under it, and three
        // field rows under billhead.
        DynamicObject config = service.generateEmptyDynamicObject("hrdi_midtableconfig");
        config.set("number", "person_mid");
        config.set("midentitynumber", "hrdi_person_mid");
        DynamicObjectCollection tree = config.getDynamicObjectCollection("treeentryentity");
        Map<String, Long> ids = new HashMap<>();
        row(tree, ids, "head", 0L, "hrpi_person", null, null, true, false);
        row(tree, ids, "billhead", ids.get("head"), "billhead", null, null, true, false);
        row(tree, ids, "f1", ids.get("billhead"), "number", "pnumber", null, false, true);
        row(tree, ids, "f2", ids.get("billhead"), "gender", "gen", "number", false, true);
        // The birthday row, whose alias equals its field name, is absent from the expected
        // mapping.
        row(tree, ids, "f3", ids.get("billhead"), "birthday", "birthday", null, false, true);
        new HRBaseServiceHelper("hrdi_midtableconfig").save(new DynamicObject[]{config});

        // Each alias maps to the head entity and field, followed by the reference property when
        // set, as in "gen" to "hrpi_person.gender.number".
        Map<String, String> mapping = service.getMidTableAndEntityMappingWithoutName("hrdi_person_mid");
        Map<String, String> expected = new HashMap<>();
        expected.put("pnumber", "hrpi_person.number");
        expected.put("gen", "hrpi_person.gender.number");
        assertEquals(expected, mapping);
    }

    /**
     * Ids are 1000 plus the number of rows added so far (head 1000, billhead 1001, f1 1002 …);
     * they are recorded by key so later rows can name their parent in pid. isintegrationfield
     * always mirrors isfield.
     */
    private static void row(DynamicObjectCollection tree, Map<String, Long> ids, String key, Long pid, String entityNumber,
                            String alias, String referenceProp, boolean head, boolean field) {
        DynamicObject r = tree.addNew();
        long id = 1000L + ids.size();
        ids.put(key, id);
        r.set("id", id);
        r.set("pid", pid);
        r.set("entitynumber", entityNumber);
        r.set("numberalias", alias);
        r.set("referenceprop", referenceProp);
        r.set("istablehead", head);
        r.set("isfield", field);
        r.set("isintegrationfield", field);
    }
}
