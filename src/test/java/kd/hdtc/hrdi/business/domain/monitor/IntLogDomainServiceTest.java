/*
 * Tests the integration log service on hrdi_intlog. Logs are built with IntLogBuilder and saved as
 * a parent with child logs, then finished with updateIntLog, counted by retry, queried for retry,
 * and retried through handleIntLogRetry. The log helper saves each log as soon as it is built, so
 * later calls can read its id. The last test runs a real sync through IBizSyncDomainService to
 * produce a child log, then brings the target service up and retries that log.
 */
package kd.hdtc.hrdi.business.domain.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hdtc.hrdi.business.domain.monitor.bo.IntLogBuilder;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntLogDomainServiceTest {
    private final IIntLogDomainService service = ServiceFactory.getService(IIntLogDomainService.class);
    private final HRBaseServiceHelper store = new HRBaseServiceHelper("hrdi_intlog");

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * parent is null for a top-level log. Every log gets entity hrpi_person, batch B1, source HR1
     * and a data count of 3.
     */
    private DynamicObject log(DynamicObject parent, String status, List<String> selected) {
        DynamicObject log = new IntLogBuilder().setParent(parent).setEntityNumber("hrpi_person").setBatchNumber("B1")
                .setSourceSys("HR1").setOperateStatus(status).setDataCount(3L).setSelectNumberList(selected).build();
        service.saveIntLog(log);
        return log;
    }

    @Test
    void parentAndChildLogsAreWrittenThenFinished() {
        // Both rows are saved before the logs so that the saved logs can point at them, as the
        // intsource and sourcesys checks below show.
        DynamicObject source = MonitorFixtures.intSource("hrpi_person");
        DynamicObject sys = MonitorFixtures.sourceSys("HR1");
        DynamicObject parent = log(null, "0", null);
        DynamicObject child = log(parent, "0", Arrays.asList("P1", "P2"));

        // Status "3" with an error text sets warnstatus to "1" on the child. The parent, finished
        // with "1", keeps an empty error text even though "ignored" is passed, and it is not
        // flagged.
        service.updateIntLog(child.getLong("id"), "3", "P2 failed", new Date());
        service.updateIntLog(parent.getLong("id"), "1", "ignored", new Date());

        DynamicObject c = store.queryOne(child.getPkValue());
        // number holds the log's own id as text.
        assertEquals(String.valueOf(child.getLong("id")), c.getString("number"));
        assertEquals(parent.getPkValue(), c.get("parent.id"));
        assertEquals(source.getPkValue(), c.get("intsource.id"));
        assertEquals(sys.getPkValue(), c.get("sourcesys.id"));
        assertEquals("3", c.getString("operatestatus"));
        assertEquals("P2 failed", c.getString("errorinfo"));
        assertEquals("1", c.getString("warnstatus"));
        // The selected numbers are stored joined by commas.
        assertEquals("P1,P2", c.getString("selectnumber"));
        assertEquals(3L, c.getLong("datacount"));
        assertNotNull(c.getDate("tranendtime"));
        DynamicObject p = store.queryOne(parent.getPkValue());
        assertEquals("1", p.getString("operatestatus"));
        assertEquals("", p.getString("errorinfo"));
        assertNotEquals("1", p.getString("warnstatus"));

        // A retry-count update raises retrycount from zero to one and stamps lastretrytime.
        service.updateIntLogRetryCount(service.queryOneById(child.getLong("id")));
        assertEquals(1L, store.queryOne(child.getPkValue()).getLong("retrycount"));
        assertNotNull(store.queryOne(child.getPkValue()).getDate("lastretrytime"));
    }

    @Test
    void onlyServiceExceptionChildrenAreFoundForRetry() {
        // Under parent there is one child in status "4" and one in "3". Under other there is one
        // child in "1".
        DynamicObject parent = log(null, "1", null);
        DynamicObject failed = log(parent, "4", null);
        log(parent, "3", null);
        DynamicObject other = log(null, "1", null);
        log(other, "1", null);

        List<Long> parents = Arrays.asList(parent.getLong("id"), other.getLong("id"));
        // Only the child in status "4" is returned; children in "3" and "1" are not.
        DynamicObject[] children = service.queryListByParentIdList(parents);
        assertEquals(1, children.length);
        assertEquals(failed.getPkValue(), children[0].getPkValue());
        // Only parent has a child in status "4"; other does not.
        assertEquals(Collections.singleton(parent.getLong("id")), service.queryWithErrorParentIntLogIdList(parents));
        // An empty id list returns an empty array.
        assertEquals(0, service.queryListByParentIdList(new ArrayList<>()).length);
    }

    @Test
    void longSelectionKeepsFullTextInTagAndFailedRetryMarksServiceException() {
        List<String> numbers = new ArrayList<>();
        // Sixty numbers, NUM0 through NUM59, whose joined text the tag field must hold in full.
        for (int i = 0; i < 60; i++) {
            numbers.add("NUM" + i);
        }
        DynamicObject child = log(log(null, "1", null), "3", numbers);
        DynamicObject c = store.queryOne(child.getPkValue());
        assertEquals(String.join(",", numbers), c.getString("selectnumber_tag"));

        // A top-level log with status "3" and no selected numbers.
        DynamicObject noRange = log(null, "3", null);
        service.handleIntLogRetry(service.queryOneById(noRange.getLong("id")));
        DynamicObject r = store.queryOne(noRange.getPkValue());
        // The failed retry moves the log to "4" and flags it, and the error text is kept in
        // errorinfo_tag.
        assertEquals("4", r.getString("operatestatus"));
        assertEquals("1", r.getString("warnstatus"));
        assertTrue(r.getString("errorinfo_tag").contains("Exception"), r.getString("errorinfo_tag"));
    }

    @Test
    void retryOfALongSelectionResyncsEverySelectedRow() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        // The target service only answers after serviceUp below, so the first sync leaves a child
        // log to retry.
        SyncFixtures.microServiceRule("hbss_credentialstype");
        List<Map<String, Object>> rows = new ArrayList<>();
        // 45 rows keyed k0 to k44.
        for (int i = 0; i < 45; i++) {
            rows.add(SyncFixtures.row("k" + i, "number", "C" + i, "name", "Card " + i));
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : SyncFixtures.receive(mid, "B1", rows)) {
            ids.add(row.getLong("id"));
        }
        // Runs bizSync over every received id in batch B1.
        ServiceFactory.getService(IBizSyncDomainService.class).bizSync(mid, "B1", ids, null, "1");
        DynamicObject child = store.queryOne("id,selectnumber_tag", new QFilter[]{new QFilter("parent", "is not null", null)});
        // The selection held in selectnumber_tag is longer than 255 characters.
        assertTrue(child.getString("selectnumber_tag").length() > 255);
        SyncFixtures.serviceUp("hbss_credentialstype");

        // The retry must resync every row named in that long selection.
        service.handleIntLogRetry(service.queryOneById(child.getLong("id")));

        assertEquals("1", store.queryOne(child.getPkValue()).getString("operatestatus"));
        for (DynamicObject row : SyncFixtures.midRows(mid, "B1").values()) {
            // Each mid-table row must end in status "2"; the source key is passed as the failure
            // message.
            assertEquals("2", row.getString("hrdiintstatus"), row.getString("hrdisourcesyskey"));
        }
    }
}
