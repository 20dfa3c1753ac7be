/*
 * Tests building mid table configs, integration sources and deployed mid table entities from
 * preset templates. It covers a synchronous run, a background run, and a run where an enabled
 * config already exists, and it also covers clearing by entity. reset runs before and after each
 * test: it clears the store and unloads hrdi_0person and hrdi_0adminorgdetail, so one test's
 * deployment cannot make another test's exists checks pass.
 */
package kd.hdtc.hrdi.business.application.service.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.MidTableFixtures;
import kd.hdtc.hrdi.business.domain.middle.task.AsynInitMidTableConfigTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableConfigApplicationServiceTest {
    private final IMidTableConfigApplicationService service = ServiceFactory.getService(IMidTableConfigApplicationService.class);

    @BeforeEach
    @AfterEach
    void reset() {
        MemoryStore.reset();
        EntityMetadataCache.loadedTypes().remove("hrdi_0person");
        EntityMetadataCache.loadedTypes().remove("hrdi_0adminorgdetail");
    }

    @Test
    void presetTemplatesBecomeConfigsSourcesAndMidTables() {
        service.synInitMidTable();

        HRBaseServiceHelper tpl = new HRBaseServiceHelper("hrdi_midtableconfigtpl");
        HRBaseServiceHelper cfg = new HRBaseServiceHelper("hrdi_midtableconfig");
        // Each template must yield a config and a source with its own primary key, the same entity
        // and the same entry tree, compared as sorted id/pid pairs.
        for (DynamicObject t : tpl.query("id,entityobj,treeentryentity.id,treeentryentity.pid", null)) {
            DynamicObject c = cfg.queryOne(t.getPkValue());
            assertEquals(t.getString("entityobj.id"), c.getString("entityobj.id"));
            assertEquals(rows(t), rows(c));
            DynamicObject src = new HRBaseServiceHelper("hrdi_intsource").queryOne(t.getPkValue());
            // The person template deploys hrdi_0person and every other template deploys
            // hrdi_0adminorgdetail.
            assertEquals("hrpi_person".equals(t.getString("entityobj.id")) ? "hrdi_0person" : "hrdi_0adminorgdetail",
                    src.getString("midtableconfig.midentitynumber"));
        }
        // After the run the auto-generate setting reads "0".
        assertEquals("0", ServiceFactory.getService(IHRDIBaseConfigDomainService.class).getAutoGenerateMidTableConfig());

        MainEntityType mid = EntityMetadataCache.getDataEntityType("hrdi_0person");
        // The generated type carries these person fields plus hrdibatchnumber and
        // hrdisourcesyskey, while headsculpture is left out.
        for (String column : new String[]{"number", "name", "gender", "birthday", "hrdibatchnumber", "hrdisourcesyskey"}) {
            assertTrue(mid.getProperties().containsKey(column), column);
        }
        assertFalse(mid.getProperties().containsKey("headsculpture"));

        // a second run adds nothing
        service.synInitMidTable();
        // Two templates give exactly two configs and two sources, even after the second run.
        assertEquals(2, cfg.query("id", null).length);
        assertEquals(2, new HRBaseServiceHelper("hrdi_intsource").query("id", null).length);
    }

    @Test
    void asyncInitRunsOnceInTheBackgroundWhilePending() throws Exception {
        service.asynInitMidTable();
        // Polls up to 200 times at 20 ms, about 4 seconds, until the flag clears and hrdi_0person
        // is deployed; on timeout the asserts below fail.
        for (int i = 0; i < 200 && (AsynInitMidTableConfigTask.SYN_MIDTABLE_FLAG.get() || !EntityMetadataCache.exists("hrdi_0person")); i++) {
            Thread.sleep(20);
        }
        assertFalse(AsynInitMidTableConfigTask.SYN_MIDTABLE_FLAG.get());
        assertTrue(EntityMetadataCache.exists("hrdi_0adminorgdetail"));

        // the flag is now "0": nothing is scheduled again
        EntityMetadataCache.loadedTypes().remove("hrdi_0person");
        service.asynInitMidTable();
        assertFalse(AsynInitMidTableConfigTask.SYN_MIDTABLE_FLAG.get());
    }

    @Test
    void entityWithAnEnabledConfigKeepsItAndClearRemovesSourcesAndConfigs() {
        // An enabled config for hrpi_person with its own mid table number, saved before the run.
        long own = MidTableFixtures.saveConfig("hrpi_person", "hrdi_0myperson", "number").getLong("id");

        service.synInitMidTable();

        HRBaseServiceHelper cfg = new HRBaseServiceHelper("hrdi_midtableconfig");
        // The hrpi_person template is skipped: the existing config stays the only one for that
        // entity and hrdi_0person is not deployed.
        assertEquals(1, cfg.query("id", new QFilter[]{new QFilter("entityobj", "=", "hrpi_person")}).length);
        assertTrue(EntityMetadataCache.exists("hrdi_0myperson"));
        assertFalse(EntityMetadataCache.exists("hrdi_0person"));

        // Clearing the admin org removes its config, leaving only own, and no sources remain.
        service.clearByEntityObj(Collections.singletonList("haos_adminorgdetail"));
        assertEquals(Collections.singletonList(own), ids(cfg));
        assertTrue(ids(new HRBaseServiceHelper("hrdi_intsource")).isEmpty());
        // Needed because reset unloads only the two preset mid table types.
        MidTableFixtures.undeploy("hrdi_0myperson");
    }

    private static List<Long> ids(HRBaseServiceHelper helper) {
        return Arrays.stream(helper.query("id", null)).map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Sorted, so the storage order of the entries does not matter.
     */
    private static List<String> rows(DynamicObject o) {
        return o.getDynamicObjectCollection("treeentryentity").stream()
                .map(r -> r.getLong("id") + "/" + r.getLong("pid")).sorted().collect(Collectors.toList());
    }
}
