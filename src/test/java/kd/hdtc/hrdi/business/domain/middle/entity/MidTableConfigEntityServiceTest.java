/*
 * Tests the mid-table config lookups in both directions, entity to mid table and mid table to
 * entity, plus the cached load and the batch queries by entity id. Configs are saved through
 * MidTableFixtures. Disabling one by setting enable to "0" removes it from the lookups.
 */
package kd.hdtc.hrdi.business.domain.middle.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.MidTableFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableConfigEntityServiceTest {
    private final IMidTableConfigEntityService service = ServiceFactory.getService(IMidTableConfigEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void enabledConfigsAreFoundByEntityAndByMidTable() {
        DynamicObject contract = MidTableFixtures.saveConfig("tmid_contract", "hrdi_0contract");
        DynamicObject person = MidTableFixtures.saveConfig("hrpi_person", "hrdi_0person");
        // Marking person as system-preset makes it the only row the preset query returns.
        person.set("issyspreset", true);
        new HRBaseServiceHelper("hrdi_midtableconfig").save(new DynamicObject[]{person});

        assertEquals("tmid_contract", service.queryEntityIdByMidTableNumber("hrdi_0contract"));
        assertEquals("hrdi_0person", service.queryMidTableNumberByEntityObjNumber("hrpi_person"));
        // The cached load returns a config with as many tree entries as the saved one.
        assertEquals(contract.getDynamicObjectCollection("treeentryentity").size(),
                service.loadFromCache("hrdi_0contract").getDynamicObjectCollection("treeentryentity").size());
        HashSet<String> both = new HashSet<>(Arrays.asList("tmid_contract", "hrpi_person"));
        assertEquals(both, service.queryMidTablesByEntityIds("entityobj,midentitynumber", both).keySet());
        // Two entities are asked for and one of them is preset: person.
        assertEquals(1, service.queryPresetMidTableByEntityIds("midentitynumber", both).size());

        contract.set("enable", "0");
        new HRBaseServiceHelper("hrdi_midtableconfig").save(new DynamicObject[]{contract});
        // Once the config is disabled, the single lookups answer with an empty string rather than
        // null.
        assertEquals("", service.queryEntityIdByMidTableNumber("hrdi_0contract"));
        assertEquals("", service.queryMidTableNumberByEntityObjNumber("tmid_contract"));
        // An empty id set yields an empty map.
        assertTrue(service.queryMidTablesByEntityIds("entityobj", new HashSet<>()).isEmpty());
        // Only the still-enabled person config remains.
        assertEquals(1, service.queryMidTableByEntityIds("entityobj", both).size());
    }
}
