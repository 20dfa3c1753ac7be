package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

class AdminOrgEntityServiceTest {
    private final IAdminOrgEntityService service = ServiceFactory.getService(IAdminOrgEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    static DynamicObject org(long id, String number, Long parent) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("haos_adminorgdetail");
        o.set("id", id);
        o.set("number", number);
        o.set("name", "Org " + number);
        o.set("parent", parent);
        return o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> data(Map<String, Object> result) {
        return (List<Map<String, Object>>) result.get("data");
    }

    @Test
    void addsEnabledOrgsAndChangesTheirParent() {
        Map<String, Object> r = service.addNewAdminOrg(new ArrayList<>(Arrays.asList(org(2, "B", 1L), org(1, "A", null))));

        assertEquals(Boolean.TRUE, r.get("success"));
        DynamicObject b = BusinessDataServiceHelper.loadSingle(2L, "haos_adminorgdetail");
        assertEquals("1", b.getString("enable"));
        assertEquals("A", b.getString("parent.number"));

        service.addNewAdminOrg(new ArrayList<>(Arrays.asList(org(3, "C", null))));
        DynamicObject move = org(2, "ignored", 3L);
        assertEquals(Boolean.TRUE, service.changeParentAdminOrg(new ArrayList<>(Arrays.asList(move))).get("success"));
        b = BusinessDataServiceHelper.loadSingle(2L, "haos_adminorgdetail");
        assertEquals("C", b.getString("parent.number"));
        assertEquals("B", b.getString("number"));
    }

    @Test
    void rejectsInvalidOrgsOneByOne() {
        service.addNewAdminOrg(new ArrayList<>(Arrays.asList(org(1, "A", null))));
        DynamicObject noName = org(4, "D", null);
        noName.set("name", null);
        Map<String, Object> r = service.addNewAdminOrg(new ArrayList<>(Arrays.asList(
            org(1, "A2", null), org(2, "A", null), org(3, "C", 99L), noName, org(5, "E", 5L), org(6, "F", 1L))));

        assertEquals(Boolean.FALSE, r.get("success"));
        List<Map<String, Object>> rows = data(r);
        assertEquals(Arrays.asList(false, false, false, false, false, true),
            Arrays.asList(rows.stream().map(x -> x.get("success")).toArray()));
        assertTrue(String.valueOf(rows.get(1).get("errorMsg")).contains("already exists"));
        assertNull(BusinessDataServiceHelper.loadSingle(3L, "haos_adminorgdetail"));
        assertFalse((Boolean) data(service.changeAdminOrg(new ArrayList<>(Arrays.asList(org(7, "G", null))))).get(0).get("success"));

        Map<String, Object> d = service.disableAdminOrg(Arrays.asList(1L, 8L), 0L, null);
        assertEquals("0", BusinessDataServiceHelper.loadSingle(1L, "haos_adminorgdetail").getString("enable"));
        assertEquals(Arrays.asList(true, false), Arrays.asList(data(d).stream().map(x -> x.get("success")).toArray()));
    }
}
