/*
 * Runs IntLogRetryTask against a batch that failed with a service exception. It checks that a
 * failed child log is retried and that a second run within five minutes leaves the log alone. It
 * also checks that once the last retry time is older than that, the log is retried again and
 * succeeds.
 */
package kd.hdtc.hrdi.business.domain.monitor.task;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.midRows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class IntLogRetryTaskTest {
    private final HRBaseServiceHelper logs = new HRBaseServiceHelper("hrdi_intlog");

    @BeforeEach
    void reset() {
        MemoryStore.reset();
        // Clears the HRMServiceHelper state along with the store before each test.
        HRMServiceHelper.clear();
    }

    private DynamicObject child() {
        return logs.queryOne("operatestatus,retrycount,lastretrytime", new QFilter[] {new QFilter("parent", "is not null", null)});
    }

    private void run() {
        // The task runs with the current request context and no parameters.
        new IntLogRetryTask().run(RequestContext.get(), Collections.emptyMap());
    }

    @Test
    void serviceExceptionLogsAreRetriedAtMostEveryFiveMinutes() {
        String mid = SyncFixtures.serviceExceptionBatch();

        // The service is still down, so the retry counts once and the log stays in status "4".
        run();
        assertEquals(1L, child().getLong("retrycount"));
        assertEquals("4", child().getString("operatestatus"));

        SyncFixtures.serviceUp("hbss_credentialstype");
        // The service is now up, but the last retry was just made, so retrycount stays at 1.
        run();
        assertEquals(1L, child().getLong("retrycount"));

        DynamicObject log = logs.queryOne(child().getPkValue());
        // Backdating lastretrytime by 6 × 60 × 1000 = 360000 ms (six minutes) puts it past the
        // five-minute gap.
        log.set("lastretrytime", new Date(System.currentTimeMillis() - 6 * 60 * 1000L));
        logs.save(new DynamicObject[] {log});
        run();
        assertEquals("1", child().getString("operatestatus"));
        // After the retry, mid-table row k1 in batch B1 reaches status "2".
        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
    }
}
