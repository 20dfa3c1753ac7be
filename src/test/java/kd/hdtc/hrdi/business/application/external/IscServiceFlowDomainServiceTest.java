/*
 * Checks the service-flow domain service two ways. Starting a flow goes out as a remote call
 * through MSServiceHelper, and the test compares the recorded arguments. Listing runs reads rows
 * saved into the in-memory store. setUp clears both the store and the recorded calls, so each test
 * sees only its own rows and calls.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class IscServiceFlowDomainServiceTest {
    private final IIscServiceFlowDomainService flows = ServiceFactory.getService(IIscServiceFlowDomainService.class);

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        MSServiceHelper.clear();
    }

    @Test
    void startsFlowsAndListsTheRunsOfOne() {
        // The registered handler answers every start call with 42, so the returned value shows the
        // service hands back the remote result unchanged.
        MSServiceHelper.register("IscFlowService", "start", args -> 42L);
        assertEquals(42L, flows.asyncInvokeServiceFlow("flow_person", 1L));
        // Each recorded call is an array of service name, method name and argument array; the
        // assert checks that the flow number and the id are passed in that order.
        Object[] call = MSServiceHelper.getCalls().get(0);
        assertEquals(Arrays.asList("IscFlowService", "start", "flow_person", 1L),
            Arrays.asList(call[0], call[1], ((Object[]) call[2])[0], ((Object[]) call[2])[1]));

        save("isc_service_flow", "id", 5L, "number", "flow_person");
        save("isc_service_flow", "id", 6L, "number", "flow_org");
        save("isc_service_flow_r", "id", 50L, "flow", 5L);
        save("isc_service_flow_r", "id", 51L, "flow", 5L);
        // Run 60 belongs to flow 6, so its absence shows the query filters on the flow id and
        // returns only 50 and 51, in that order.
        save("isc_service_flow_r", "id", 60L, "flow", 6L);
        assertEquals(Arrays.asList(50L, 51L), flows.queryPrimaryKeys(5L));
    }
}
