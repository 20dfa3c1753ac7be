/*
 * Checks the source-system domain service. Enabled hrdi_sourcesys rows are found by number or by
 * name, and disabled ones are not. A map of hric_sourcesys rows is matched to existing systems by
 * number, and a system is created for any hric number that has none.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntSourceSysDomainServiceTest {
    private final IIntSourceSysDomainService service = ServiceFactory.getService(IIntSourceSysDomainService.class);

    @BeforeEach
    void reset() {
        // Clears the store so the created WD system from one run cannot satisfy the lookup in the
        // next.
        MemoryStore.reset();
    }

    @Test
    void enabledSystemsAreFoundByNumberOrNameAndMissingHricOnesCreated() {
        DynamicObject sap = MappingFixtures.save("hrdi_sourcesys", "number", "SAP", "name", "SAP HCM", "enable", "1");
        // Disabled row, used to show that every lookup below skips it.
        MappingFixtures.save("hrdi_sourcesys", "number", "OLD", "name", "Old HR", "enable", "0");

        assertEquals(sap.getLong("id"), service.queryByNumber("SAP").getLong("id"));
        // The single lookup also matches on name, not only on number.
        assertEquals(sap.getLong("id"), service.queryByNumber("SAP HCM").getLong("id"));
        assertNull(service.queryByNumber("OLD"));
        assertEquals("SAP", service.queryById(sap.getLong("id")).getString("number"));
        // Of the two numbers, only the enabled SAP is found.
        assertEquals(1, service.querySourceSysByNumberList(Arrays.asList("SAP", "OLD")).size());

        Map<String, DynamicObject> hric = new HashMap<>();
        hric.put("SAP", MappingFixtures.save("hric_sourcesys", "number", "SAP", "name", "SAP HCM"));
        hric.put("WD", MappingFixtures.save("hric_sourcesys", "number", "WD", "name", "Workday"));
        // The result uses the same keys as the input map: SAP resolves to the existing row, and WD
        // has no row, so one is created.
        Map<String, DynamicObject> found = service.querySourceSysByHRICNumber(hric);

        assertEquals(sap.getLong("id"), found.get("SAP").getLong("id"));
        // Reads the created row back from the store to show it was persisted with the hric row's
        // name, enabled and in status "C".
        DynamicObject wd = new HRBaseServiceHelper("hrdi_sourcesys").queryOne("id,name,enable,status", new QFilter[]{new QFilter("number", "=", "WD")});
        assertEquals(wd.getLong("id"), found.get("WD").getLong("id"));
        assertEquals("Workday", wd.getString("name"));
        assertEquals("1", wd.getString("enable"));
        assertEquals("C", wd.getString("status"));
        // An empty map gives an empty result, not null.
        assertTrue(service.querySourceSysByHRICNumber(new HashMap<>()).isEmpty());
    }
}
