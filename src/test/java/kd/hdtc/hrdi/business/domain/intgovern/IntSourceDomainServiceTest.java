/*
 * Runs the integration-source domain service against the in-memory store. The first test turns a
 * mid-table config into a single source row that shares the config's id. It then publishes that
 * source's write API into the script-API entity, cancels it, and deletes the source by entity. The
 * second test saves three source rows directly and checks the lookups by entity number and by
 * number list, and the relation-number text built from a source and a source system. Every test
 * starts from an emptied MemoryStore, so the row counts asserted here never include rows from
 * another test.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntSourceDomainServiceTest {
    /**
     * Entity number used both as the config's entity and as the source's entityobj; each test
     * registers its metadata through MappingFixtures.entityObjects before saving rows that point
     * at it.
     */
    private static final String ORG = "haos_adminorgdetail";
    private final IIntSourceDomainService service = ServiceFactory.getService(IIntSourceDomainService.class);
    /**
     * Reads the script APIs the service publishes, so the test can count them and inspect their
     * body parameters.
     */
    private final HRBaseServiceHelper apis = new HRBaseServiceHelper("openapi_scriptapi");
    private final HRBaseServiceHelper sources = new HRBaseServiceHelper("hrdi_intsource");

    @BeforeEach
    void reset() {
        // The exact counts asserted below (one source, one API, then zero) only hold when the
        // store starts empty.
        MemoryStore.reset();
    }

    /**
     * Appends one tree-entry row to the config, using the alias as both numberalias and
     * entitynumber and giving entityname a trailing "*"; a null defaultValue leaves the field
     * without a default.
     */
    private static void field(DynamicObject config, String alias, boolean integration, boolean must, String defaultValue) {
        DynamicObject row = config.getDynamicObjectCollection("treeentryentity").addNew();
        row.set("numberalias", alias);
        row.set("entitynumber", alias);
        row.set("entityname", alias + "*");
        row.set("isintegrationfield", integration);
        row.set("ismustinput", must);
        row.set("defaultvalue", defaultValue);
    }

    /**
     * Builds and saves an enabled config for ORG with five fields; the later body assertion
     * expects neither "ghost" nor "parent" (the one non-integration field) among the published
     * parameters.
     */
    private static DynamicObject orgConfig() {
        // Registers ORG's entity metadata before the config refers to it.
        MappingFixtures.entityObjects(ORG);
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hrdi_midtableconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", "cfg_org");
        config.set("name", "Org write");
        config.set("enable", "1");
        config.set("entityobj", ORG);
        config.set("midentitynumber", "hrdi_orgtest_mid");
        field(config, "number", true, true, null);
        field(config, "name", true, false, null);
        field(config, "establishdate", true, true, "2020-01-01");
        field(config, "ghost", true, true, null);
        field(config, "parent", false, true, null);
        configs.save(new DynamicObject[]{config});
        // Reread after saving so the caller gets the stored id and entry rows as the service will
        // query them.
        return configs.queryOne(config.getPkValue());
    }

    @Test
    void sourceIsCreatedFromConfigAndItsWriteApiPublishedAndCancelled() {
        DynamicObject config = orgConfig();
        service.createIntSource(new DynamicObject[]{config});
        // The second call on the same config must not add a row; the count of 1 below checks this.
        service.createIntSource(new DynamicObject[]{config});

        DynamicObject source = sources.queryOne("*", new QFilter[]{new QFilter("entityobj", "=", ORG)});
        assertEquals(1, sources.query("id", null).length);
        // The source takes the config's id, which is why cancelInOpenApiDyn later accepts the
        // config id.
        assertEquals(config.getLong("id"), source.getLong("id"));
        assertEquals("cfg_org", source.getString("number"));
        assertEquals("C", source.getString("status"));

        // Publishing twice for the same entity still leaves exactly one API row.
        service.publishOpenApiByEntityNumber(Collections.singletonList(ORG));
        service.publishOpenApiByEntityNumber(Collections.singletonList(ORG));

        DynamicObject[] published = apis.query("*", null);
        assertEquals(1, published.length);
        DynamicObject api = published[0];
        assertEquals("hrdi_orgtest_mid/save", api.getString("number"));
        assertEquals("Org write", api.getString("name"));
        assertEquals("/v2/hrdi/hrdi_orgtest_mid/save", api.getString("urlformat"));
        // The pre-script passes the mid-table number together with the batchnumber, hrdisourcesys
        // and data parameters.
        assertTrue(api.getString("prescript_tag").contains("['hrdi_orgtest_mid',batchnumber,hrdisourcesys,data]"));
        // Collectors.toMap throws on a duplicate key, so the test also fails if any parameter name
        // is published twice.
        Map<String, DynamicObject> body = api.getDynamicObjectCollection("bodyentryentity").stream()
                .collect(Collectors.toMap(r -> r.getString("paramname"), r -> r));
        // Sorted for a stable comparison: the system parameters, plus the integration fields
        // number, name and establishdate, plus the language children en_US and zh_CN; ghost and
        // parent are absent.
        assertEquals(Arrays.asList("batchnumber", "data", "en_US", "establishdate", "hrdisourcesys", "hrdisourcesyskey",
                "is_delete", "name", "number", "zh_CN"), body.keySet().stream().sorted().collect(Collectors.toList()));
        long dataId = body.get("data").getLong("id");
        // Field parameters hang under the "data" parameter through pid.
        assertEquals(dataId, body.get("number").getLong("pid"));
        assertEquals("1", body.get("number").getString("must"));
        // Although establishdate is configured as must-input, it has a default value and the
        // expected must flag is "0".
        assertEquals("0", body.get("establishdate").getString("must"));
        assertEquals("Date", body.get("establishdate").getString("paramtype"));
        // The multilingual name is published as a Struct whose language entries sit one level
        // deeper, at body_level 3.
        assertEquals("Struct", body.get("name").getString("paramtype"));
        assertEquals(body.get("name").getLong("id"), body.get("en_US").getLong("pid"));
        assertEquals("3", body.get("en_US").getString("body_level"));
        // Publishing also sets ispublishapi on the source row.
        assertTrue(sources.queryOne("ispublishapi", source.getPkValue()).getBoolean("ispublishapi"));

        // Cancelling by source id removes the published API row again.
        service.cancelInOpenApiDyn(Collections.singletonList(config.getLong("id")));
        assertEquals(0, apis.query("id", null).length);

        // Deleting by entity number removes the source created from the config.
        service.deleteByEntity(Collections.singletonList(ORG));
        assertEquals(0, sources.query("id", null).length);
    }

    @Test
    void lookupsKeepToEnabledSourcesOfTheEntities() {
        MappingFixtures.entityObjects(ORG, "hbpm_position_api");
        DynamicObject org = MappingFixtures.save("hrdi_intsource", "number", "S1", "name", "Org", "enable", "1", "entityobj", ORG);
        DynamicObject orgOff = MappingFixtures.save("hrdi_intsource", "number", "S2", "name", "Org old", "enable", "0", "entityobj", ORG);
        DynamicObject pos = MappingFixtures.save("hrdi_intsource", "number", "S3", "name", "Pos", "enable", "1", "entityobj", "hbpm_position_api");

        List<String> both = Arrays.asList(ORG, "hbpm_position_api");
        Map<String, List<Long>> byEntity = service.queryByEntityNumbers(both);
        // The id list for ORG contains both the enabled S1 and the disabled S2, in save order.
        assertEquals(Arrays.asList(org.getLong("id"), orgOff.getLong("id")), byEntity.get(ORG));
        // Two of the three saved rows come back, and an empty entity list yields null rather than
        // an empty array.
        assertEquals(2, service.queryIntSourceByEntityNumbers(both).length);
        assertNull(service.queryIntSourceByEntityNumbers(Collections.emptyList()));
        // Of the enabled sources on the two entities, the ones whose ids are passed are left out,
        // so only the position source remains.
        List<DynamicObject> others = service.queryOriginalEnableDataByEntityObjIds(both, Collections.singletonList(org.getLong("id")));
        assertEquals(1, others.size());
        assertEquals(pos.getLong("id"), others.get(0).getLong("id"));
        // Only S1 is returned as a key; S2, which is disabled, is dropped.
        assertEquals(Collections.singleton("S1"), service.queryIntSourceByNumberList(Arrays.asList("S1", "S2")).keySet());

        DynamicObject sys = MappingFixtures.sourceSys("SAP");
        // The relation number is the source number followed by both system names in full-width
        // parentheses; the boolean decides on which side of the arrow the source system's number
        // appears.
        assertEquals("S1（SAP→XHHR）", service.getIntRelationNumber(true, org, sys));
        assertEquals("S1（XHHR→SAP）", service.getIntRelationNumber(false, org, sys));
    }
}
