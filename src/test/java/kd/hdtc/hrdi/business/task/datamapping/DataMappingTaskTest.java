/*
 * Tests DataMappingTask on in-memory data. setUp registers an integration source for
 * haos_adminorgdetail, an import template tying its init entity to the mid table hric_orginitmid,
 * a source system SYS1, and a maximum count of two. Each case saves mid rows and runs the task
 * with a batch number and integration source ids. It then checks the batch's
 * hrdi_datamappingrecord, the per-page hrdi_datamappinglog rows and the mapping rows saved. The
 * cases cover a first run, an incremental rerun with a failing page, attached and employee
 * mappings, and a run without a batch number.
 */
package kd.hdtc.hrdi.business.task.datamapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.SchemaLoader;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class DataMappingTaskTest {
    private DynamicObject source;
    private DynamicObject hricSys;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        source = MappingFixtures.intSource("haos_adminorgdetail", "haos_adminorg_init");
        MappingFixtures.save("hric_initinducttp", "number", "t1", "entityobjscope", "haos_adminorg_init",
                "intermediatetable", "hric_orginitmid");
        hricSys = MappingFixtures.save("hric_sourcesys", "number", "SYS1", "name", "System 1");
        // With the count set to 2, the four G1 rows of the first case give the two success logs
        // asserted there.
        ServiceFactory.getService(IHRDIBaseConfigDomainService.class).updateBaseConfigValue("init.data.mapping.max.count", "2");
    }

    /**
     * Saves one mid row with the given init status, SYS1 as source system, the source key and the
     * business id.
     */
    private void mid(String status, String key, long bizId) {
        MappingFixtures.save("hric_orginitmid", "initstatus", status, "hricsourcesys", hricSys, "hricsourcesyskey", key,
                "hricbizid", bizId);
    }

    private DataMappingTask run(String batch) {
        return run(batch, source);
    }

    /**
     * The task gets the batch number and a one-element list of integration source ids in its
     * params.
     */
    private DataMappingTask run(String batch, DynamicObject source) {
        DataMappingTask task = new DataMappingTask();
        Map<String, Object> params = new HashMap<>();
        params.put("batchnumber", batch);
        params.put("intSourceIds", Arrays.asList(source.getLong("id")));
        task.run(RequestContext.get(), params);
        return task;
    }

    /**
     * Reads the mapping record written for a batch.
     */
    private static DynamicObject record(String batch) {
        return new HRBaseServiceHelper("hrdi_datamappingrecord").queryOne("*", new QFilter[]{new QFilter("batchnumber", "=", batch)});
    }

    @Test
    void initialRunMapsEveryG1RowPageByPage() {
        // Four G1 rows and one G2 row. The G2 row is not counted, so totalcount is 4, and the row
        // with an empty key is ignored, leaving three mappings.
        mid("G1", "K1", 1001L);
        mid("G1", "K2", 1002L);
        mid("G1", "", 1003L);
        mid("G2", "K4", 1004L);
        mid("G1", "K5", 1005L);

        DataMappingTask task = run("B1");

        assertEquals(99, AbstractTask.getTaskInfo(task.getTaskId()).getProgress());
        DynamicObject record = record("B1");
        assertEquals("1", record.getString("handlestatus"));
        assertEquals(4, record.getInt("totalcount"));
        assertEquals(3, record.getInt("successcount"));
        assertEquals(1, record.getInt("ignorecount"));
        assertEquals(record.getString("endoffset"), record.getString("startoffset"));
        assertEquals(2, new HRBaseServiceHelper("hrdi_datamappinglog").query("id", new QFilter[]{new QFilter("handlestatus", "=", "1")}).length);
        // Mappings point at the hrdi_sourcesys whose number matches the mid rows' hric source
        // system.
        DynamicObject sys = new HRBaseServiceHelper("hrdi_sourcesys").queryOne("id,number", new QFilter[]{new QFilter("number", "=", "SYS1")});
        DynamicObject[] mappings = new HRBaseServiceHelper("hrdi_orgdatamapping").query("entityobjid,hrdisourcesys,hrdisourcesyskey,bizdatakey", null, "bizdatakey");
        assertEquals(3, mappings.length);
        assertEquals("haos_adminorgdetail", mappings[0].getString("entityobjid"));
        assertEquals(sys.getLong("id"), mappings[0].getLong("hrdisourcesys.id"));
        // The mappings are sorted by bizdatakey (1001, 1002, 1005), so index 2 is K5.
        assertEquals("K5", mappings[2].getString("hrdisourcesyskey"));
        assertEquals(1005L, mappings[2].getLong("bizdatakey"));
    }

    @Test
    void rerunIsIncrementalAndFailedPageIsCountedNotSaved() {
        mid("G1", "K1", 1001L);
        run("B1");
        // Adds a second K1 row with a new business id and a new K2 row. B2 counts only these two,
        // and its record links back to the B1 record as its source.
        mid("G1", "K1", 2001L);
        mid("G1", "K2", 1002L);

        run("B2");

        DynamicObject first = record("B1");
        DynamicObject second = record("B2");
        assertEquals(2, second.getInt("totalcount"));
        assertEquals(first.getLong("id"), second.getLong("source"));
        HRBaseServiceHelper mappings = new HRBaseServiceHelper("hrdi_orgdatamapping");
        assertEquals(2, mappings.query("id", null).length);
        // The K1 mapping is updated to the new id rather than duplicated, so the count stays 2.
        assertEquals(2001L, mappings.queryOne("bizdatakey", new QFilter[]{new QFilter("hrdisourcesyskey", "=", "K1")}).getLong("bizdatakey"));

        // a second enabled source system with the same number makes the page fail inside its transaction
        MappingFixtures.sourceSys("SYS1");
        mid("G1", "K3", 1003L);
        // K3 is the only new row, and its page fails.
        run("B3");

        DynamicObject third = record("B3");
        // The record keeps handlestatus 1, with the row counted as failed instead of successful.
        assertEquals("1", third.getString("handlestatus"));
        assertEquals(0, third.getInt("successcount"));
        assertEquals(1, third.getInt("failcount"));
        DynamicObject log = new HRBaseServiceHelper("hrdi_datamappinglog").queryOne("errorinfo,errorinfo_tag,handlecount",
                new QFilter[]{new QFilter("handlestatus", "=", "0")});
        // The log of the failed page keeps the exception in errorinfo_tag along with its handle
        // count. No mapping is saved for K3, so the count is still 2.
        assertTrue(log.getString("errorinfo_tag").contains("IllegalStateException"));
        assertEquals(1, log.getInt("handlecount"));
        assertEquals(2, mappings.query("id", null).length);
    }

    @Test
    void attachedMappingsTakeTheirNumberFromThePerson() {
        // The address mid row carries a person number, and the attached mapping takes its number
        // from it.
        DynamicObject address = MappingFixtures.intSource("hrpi_peraddress", "hrpi_peraddress_init");
        MappingFixtures.save("hric_initinducttp", "number", "t2", "entityobjscope", "hrpi_peraddress_init",
                "intermediatetable", "hric_peraddressinitmid");
        MappingFixtures.save("hric_peraddressinitmid", "initstatus", "G1", "hricsourcesys", hricSys, "hricsourcesyskey", "K1",
                "hricbizid", 9001L, "person", "E001");

        run("B1", address);

        DynamicObject mapping = new HRBaseServiceHelper("hrdi_attdatamapping").queryOne("number,bizdatakey", null);
        // The number comes from person E001, and bizdatakey from hricbizid 9001.
        assertEquals("E001|9001", mapping.getString("number") + "|" + mapping.getLong("bizdatakey"));
    }

    @Test
    void missingBatchNumberEndsWithoutRecords() {
        DataMappingTask task = new DataMappingTask();
        // Without a batch number the task still ends at progress 99, but writes no record.
        task.run(RequestContext.get(), new HashMap<>());
        assertEquals(99, AbstractTask.getTaskInfo(task.getTaskId()).getProgress());
        assertEquals(0, new HRBaseServiceHelper("hrdi_datamappingrecord").query("id", null).length);
    }

    @Test
    void employeeMappingsTakePersonAndEmployeeIdsFromRelatedInitTables() {
        if (!EntityMetadataCache.exists("hrpi_emp_integrate")) {
            // the task only reads the business entity's app; a bare schema serves until the sync side brings the real one
            EntityMetadataCache.register(SchemaLoader.build(SchemaLoader.parse("{\"name\":\"hrpi_emp_integrate\", \"fields\":{}}")));
        }
        // One integration source covers three init entities. Each gets a template whose number is
        // also its mid table number.
        DynamicObject emp = MappingFixtures.intSource("hrpi_emp_integrate", "hrpi_onboardempexp_init", "hrpi_onboardperson_init",
                "hrpi_empentrel_init");
        String[][] tables = {{"hrpi_onboardempexp_init", "hric_empinitmid"}, {"hrpi_onboardperson_init", "hric_personinitmid"},
                {"hrpi_empentrel_init", "hric_emprelinitmid"}};
        for (String[] t : tables) {
            MappingFixtures.save("hric_initinducttp", "number", t[1], "entityobjscope", t[0], "intermediatetable", t[1]);
        }
        // The three mid rows share employee number E001: empnumber in the emp and relation tables,
        // and number in the person table.
        MappingFixtures.save("hric_empinitmid", "initstatus", "G1", "hricsourcesys", hricSys, "hricsourcesyskey", "K1",
                "hricbizid", 5001L, "empnumber", "E001");
        MappingFixtures.save("hric_personinitmid", "initstatus", "G1", "hricsourcesys", hricSys, "hricsourcesyskey", "P1",
                "hricbizid", 7001L, "number", "E001");
        MappingFixtures.save("hric_emprelinitmid", "initstatus", "G1", "hricsourcesys", hricSys, "hricsourcesyskey", "R1",
                "hricbizid", 8001L, "empnumber", "E001");

        run("B1", emp);

        DynamicObject record = record("B1");
        // The record uses the mid table of the first init entity, and the single success is the
        // one employee row.
        assertEquals("hric_empinitmid", record.getString("midtablenumber"));
        assertEquals(1, record.getInt("successcount"));
        DynamicObject[] rows = new HRBaseServiceHelper("hrdi_hrdatamapping").query("*", null);
        assertEquals(1, rows.length);
        assertEquals("E001", rows[0].getString("number"));
        assertEquals("2", rows[0].getString("effectivestatus"));
        // bizdatakey and depempid come from the emp mid row (5001), personid from the person row
        // (7001), and employeeid from the relation row (8001), all matched through E001.
        assertEquals(5001L, rows[0].getLong("bizdatakey"));
        assertEquals(5001L, rows[0].getLong("depempid"));
        assertEquals(7001L, rows[0].getLong("personid"));
        assertEquals(8001L, rows[0].getLong("employeeid"));
    }
}
