/*
 * Tests how changed rows become maps for an external API, how that API is called through the
 * recording microservice helper, and how an error message is read from the answer.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;

class IscExternalApiDomainServiceTest {
    private final IIscExternalApiDomainService apis = ServiceFactory.getService(IIscExternalApiDomainService.class);

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        MSServiceHelper.clear();
        MonitorFixtures.iscUp();
    }

    @Test
    void sendsCurrentVersionsOfTheChangedRowsToTheExternalApi() {
        // Rows 1 and 2 share boid 1, and only row 2 is current. Row 3, with boid 3, has no current
        // version.
        save("hrpi_person", "id", 1L, "boid", 1L, "number", "A", "name", "Old", "iscurrentversion", "0");
        save("hrpi_person", "id", 2L, "boid", 1L, "number", "A", "name", "New", "iscurrentversion", "1");
        save("hrpi_person", "id", 3L, "boid", 3L, "number", "B", "name", "Gone", "iscurrentversion", "0");

        // Asking for ids 1 and 3 returns one map. Row 1 resolves through its boid to current
        // version 2, and row 3 yields nothing.
        List<Map<String, Object>> rows = apis.toExternalApiMapList("hrpi_person", Arrays.asList("1", "3"), "save", "number");
        assertEquals(1, rows.size());
        assertEquals("New", rows.get(0).get("name"));
        assertEquals(2L, rows.get(0).get("id"));
        // For "delete", id 9 matches no row, and the result is a single map holding just that id
        // as a string.
        assertEquals(Collections.singletonList(Collections.singletonMap("id", "9")),
            apis.toExternalApiMapList("hrpi_person", Arrays.asList("9"), "delete", "number"));

        Object answer = apis.invokeBizService("api_org", "hrpi_person", "save", "number", rows);
        // A recorded call holds the service name, the method name and then the argument array.
        Object[] call = MSServiceHelper.getCalls().get(0);
        assertEquals(Arrays.asList("IscApicService", "invokeExternalApi"), Arrays.asList(call[0], call[1]));
        Object[] args = (Object[]) call[2];
        assertEquals("api_org", args[0]);
        // The nested array's element 3 is the same rows list object that was passed in.
        assertSame(rows, ((Object[]) args[1])[3]);
        // A successful answer gives an empty error string, and a failed one gives its message
        // text.
        assertEquals("", apis.getErrorInfo((Map<String, Object>) answer));
        Map<String, Object> failed = new HashMap<>();
        failed.put("success", Boolean.FALSE);
        failed.put("message", "target down");
        assertEquals("target down", apis.getErrorInfo(failed));
    }
}
