package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class PositionEntityServiceTest {
    private final IPositionEntityService service = ServiceFactory.getService(IPositionEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
        IAdminOrgEntityService orgs = ServiceFactory.getService(IAdminOrgEntityService.class);
        orgs.addNewAdminOrg(new ArrayList<>(Arrays.asList(AdminOrgEntityServiceTest.org(1, "A", null),
            AdminOrgEntityServiceTest.org(2, "B", null))));
        orgs.disableAdminOrg(Arrays.asList(2L), 0L, null);
    }

    private static DynamicObject position(long id, String number, long org) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("hbpm_position_api");
        o.set("id", id);
        o.set("number", number);
        o.set("name", "Position " + number);
        o.set("adminorg", org);
        return o;
    }

    private static List<Object> successes(Map<String, Object> result) {
        return Arrays.asList(AdminOrgEntityServiceTest.data(result).stream().map(x -> x.get("success")).toArray());
    }

    @Test
    void positionsNeedAnEnabledOrgAndExistToChange() {
        Map<String, Object> r = service.addNewPosition(Arrays.asList(position(10, "P1", 1), position(11, "P2", 2),
            position(12, "P3", 3), position(13, "P1", 1)));

        assertEquals(Arrays.asList(true, false, false, false), successes(r));
        assertEquals("1", BusinessDataServiceHelper.loadSingle(10L, "hbpm_position_api").getString("enable"));
        assertEquals(Arrays.asList(true, false), successes(service.changePosition(
            Arrays.asList(position(10, "P1b", 1), position(14, "P4", 1)))));
        assertEquals("P1b", BusinessDataServiceHelper.loadSingle(10L, "hbpm_position_api").getString("number"));

        service.disablePosition(Arrays.asList(10L));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(10L, "hbpm_position_api").getString("enable"));
    }
}
