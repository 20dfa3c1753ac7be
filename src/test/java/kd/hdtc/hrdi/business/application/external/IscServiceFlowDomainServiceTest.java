package kd.hdtc.hrdi.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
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
    @SuppressWarnings("unchecked")
    void runsFlowsAndListsTheirRuns() {
        List<Object> params = Arrays.asList(Arrays.asList(1L), "hrdi");
        Map<String, Object> out = flows.invokeServiceFlow("flow_person", params);
        Map<String, Object> result = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>)
            ((Map<String, Object>) out.get("output")).get("rtn")).get("data")).get("result");
        assertEquals("", result.get("errorMsg"));
        assertEquals(Arrays.asList("flow_person", params), Arrays.asList((Object[]) MSServiceHelper.getCalls().get(0)[2]));
        assertTrue(flows.asyncInvokeServiceFlow("flow_person", params) > 0);

        SaveServiceHelper.save(new DynamicObject[] {
            BizAppDomainServiceTest.row("isc_service_flow", "id", 5L, "number", "flow_person"),
            BizAppDomainServiceTest.row("isc_service_flow", "id", 6L, "number", "flow_org"),
            BizAppDomainServiceTest.row("isc_service_flow_r", "id", 50L, "flow", 5L),
            BizAppDomainServiceTest.row("isc_service_flow_r", "id", 51L, "flow", 5L),
            BizAppDomainServiceTest.row("isc_service_flow_r", "id", 60L, "flow", 6L)});
        assertEquals(Arrays.asList(50L, 51L), flows.queryPrimaryKeys(5L));
    }
}
