/*
 * Tests enabling, disabling and running integration copy triggers against the in-memory store and
 * the recording microservice helper. At the start, trigger 1 is disabled ("0") and trigger 2 is
 * enabled ("1").
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;

class IscCopyTriggerDomainServiceTest {
    private final IIscCopyTriggerDomainService triggers = ServiceFactory.getService(IIscCopyTriggerDomainService.class);

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        // Clears recorded microservice calls, so getCalls().get(0) below is this test's first
        // call.
        MSServiceHelper.clear();
        MonitorFixtures.iscUp();
        save("isc_data_copy_trigger", "id", 1L, "number", "T1", "enable", "0");
        save("isc_data_copy_trigger", "id", 2L, "number", "T2", "enable", "1");
    }

    @Test
    void enablesDisablesAndRunsCopyTriggers() {
        // Enabling both succeeds even though trigger 2 is already enabled, and trigger 1's stored
        // flag becomes "1".
        assertEquals(true, triggers.enableTrigger(Arrays.asList(1L, 2L)).isSuccess());
        assertEquals("1", BusinessDataServiceHelper.loadSingle(1L, "isc_data_copy_trigger").getString("enable"));
        triggers.disableTrigger(Collections.singletonList(2L));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(2L, "isc_data_copy_trigger").getString("enable"));
        // A list that includes the unknown id 7 makes disable throw HRDBSBizException.
        assertThrows(HRDBSBizException.class, () -> triggers.disableTrigger(Arrays.asList(1L, 7L)));

        Map<String, Object> params = Collections.singletonMap("id", "[1,2]");
        Map<String, Object> r = triggers.execute("T1", params, null);
        assertEquals(Boolean.TRUE, r.get("success"));
        // Element 2 of a recorded call is the argument array. execute passes the trigger number,
        // the params and the null third argument through unchanged.
        Object[] args = (Object[]) MSServiceHelper.getCalls().get(0)[2];
        assertEquals(Arrays.asList("T1", params, null), Arrays.asList(args));
    }
}
