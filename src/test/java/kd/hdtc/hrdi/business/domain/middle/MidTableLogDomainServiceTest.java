/*
 * Tests the mid-table modify-log service against the in-memory store. Rows are converted into
 * mid-table objects, the service is primed with init for an operation, and then batchInsertLog
 * writes log rows into hrdi_midmodifylog. init must run on the same objects before batchInsertLog,
 * because the change set read through getEntityModifyInfo comes from that call. The test checks
 * that new rows are logged as additions, that only edited fields count as changes, and that a
 * delete operation writes nothing.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableLogDomainServiceTest {
    private static final String MID = MidTableDomainServiceTest.MID;
    private final IMidTableLogDomainService service = ServiceFactory.getService(IMidTableLogDomainService.class);
    private final HRBaseServiceHelper logs = new HRBaseServiceHelper("hrdi_midmodifylog");

    @BeforeEach
    void deploy() {
        // Wipes the in-memory store so that the log counts asserted below start from zero.
        MemoryStore.reset();
        MidTableFixtures.deploy("tmid_contract", MID, "amount");
        HRBaseServiceHelper sys = new HRBaseServiceHelper("hrdi_sourcesys");
        DynamicObject sap = sys.generateEmptyDynamicObject();
        sap.set("number", "SAP");
        // A source system numbered SAP is saved because the logged rows carry "SAP" and the test
        // reads sourcesys.number back from the log.
        sys.save(new DynamicObject[]{sap});
    }

    @AfterEach
    void undeploy() {
        MidTableFixtures.undeploy(MID);
    }

    @Test
    void newAndChangedRowsAreLoggedUnchangedOnesNot() {
        DynamicObject[] rows = ServiceFactory.getService(IMidTableDomainService.class).transferMidTableDyn(MID, "B1", "SAP",
                Arrays.asList(MidTableDomainServiceTest.row("C1", 1, null), MidTableDomainServiceTest.row("C2", 2, null)));
        // init runs before the rows are saved, so both rows count as new and each gets an addition
        // log.
        service.init(rows[0].getDynamicObjectType(), rows, "save");
        service.batchInsertLog(rows);
        new HRBaseServiceHelper(MID).save(rows);

        // An addition log is keyed by the row's primary key with a "+" suffix. A change log is
        // keyed by the bare key, as the check after the second batch shows.
        DynamicObject added = logs.queryOne("*", new QFilter[]{new QFilter("modifybillid", "=", rows[0].getPkValue() + "+")});
        // The number pairs batch B1 with a 0001 suffix for the first logged row.
        assertEquals("B10001", added.getString("number"));
        assertEquals("SAP", added.getString("sourcesys.number"));
        assertEquals(MID, added.getString("bizobj"));
        assertTrue(added.getString("modifycontent").contains("C1"));

        DynamicObject changed = new HRBaseServiceHelper(MID).queryOne(rows[0].getPkValue());
        DynamicObject same = new HRBaseServiceHelper(MID).queryOne(rows[1].getPkValue());
        // Only amount is edited. The second row is reloaded untouched, so it serves as the
        // unchanged case.
        changed.set("amount", 9);
        service.init(changed.getDynamicObjectType(), new DynamicObject[]{changed, same}, "save");
        assertEquals(Collections.singleton("amount"), service.getEntityModifyInfo(changed.getPkValue().toString()).getFields().keySet());
        assertTrue(service.getEntityModifyInfo(same.getPkValue().toString()).isEmpty());
        service.batchInsertLog(new DynamicObject[]{changed, same});
        // Three logs in total: two additions from the first batch and one change for the edited
        // row. The unchanged row adds none.
        assertEquals(3, logs.query("id", null).length);
        assertTrue(logs.isExists(new QFilter("modifybillid", "=", changed.getPkValue().toString())));

        // a delete logs nothing
        service.init(same.getDynamicObjectType(), new DynamicObject[]{same}, "delete");
        service.batchInsertLog(new DynamicObject[]{same});
        assertEquals(3, logs.query("id", null).length);
        assertFalse(logs.isExists(new QFilter("modifybillid", "=", same.getPkValue().toString())));
    }
}
