/*
 * Covers the lookup of real-time integration configs keyed by entity number and the business
 * category derived from them. setUp registers three entities and saves two configs. Config c1 is
 * enabled for bd_country with inttype "2" and bizop "save!Save", and c2 is disabled for
 * haos_adminorgdetail. hrpi_pereduexp has no config at all, so the category test sees one enabled
 * config, one disabled config and one missing config.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

class IntegratedConfDomainServiceTest {
    private final IntegratedConfDomainService service = ServiceFactory.getService(IntegratedConfDomainService.class);
    private final IIntEntityCategoryDomainService categories = ServiceFactory.getService(IIntEntityCategoryDomainService.class);

    @BeforeEach
    void setUp() {
        // The store is emptied first so only the two configs below exist.
        MemoryStore.reset();
        MappingFixtures.entityObjects("bd_country", "hrpi_pereduexp", "haos_adminorgdetail");
        MappingFixtures.save("hrdi_realtimeintconf", "number", "c1", "entityobj", "bd_country", "entitytype", "1",
                "inttype", "2", "bizop", "save!Save", "enable", "1");
        MappingFixtures.save("hrdi_realtimeintconf", "number", "c2", "entityobj", "haos_adminorgdetail", "entitytype", "1",
                "inttype", "1", "enable", "0");
    }

    @Test
    void enabledConfigsAreKeyedByEntityNumber() {
        Set<String> entities = new HashSet<>(Arrays.asList("bd_country", "haos_adminorgdetail"));
        Map<String, DynamicObject> confs = service.queryConf(entities);
        // Two entities are asked for, and the disabled c2 drops out, leaving 2 - 1 = 1 entry.
        assertEquals(entities.size() - 1, confs.size());
        assertEquals("save!Save", confs.get("bd_country").getString("bizop"));
        // The Object cast selects the single-entity overload, which returns one row or null
        // instead of a map.
        assertEquals("2", service.queryConf((Object) "bd_country").getString("inttype"));
        assertNull(service.queryConf((Object) "haos_adminorgdetail"));
    }

    @Test
    void categoryComesFromEnabledConfigAndDefaultsToPersonAttached() {
        // bd_country takes BASE_DATA from its enabled config; hrpi_pereduexp has no config and
        // haos_adminorgdetail only a disabled one, so both fall back to PERSON_ATTACHED.
        Map<String, BizCategoryEnum> byEntity = categories.getCategoryByEntityNumber(
                new HashSet<>(Arrays.asList("bd_country", "hrpi_pereduexp", "haos_adminorgdetail")));
        assertEquals(BizCategoryEnum.BASE_DATA, byEntity.get("bd_country"));
        assertEquals(BizCategoryEnum.PERSON_ATTACHED, byEntity.get("hrpi_pereduexp"));
        assertEquals(BizCategoryEnum.PERSON_ATTACHED, byEntity.get("haos_adminorgdetail"));
        // The single-entity overload gives the same category as the set version.
        assertEquals(BizCategoryEnum.BASE_DATA, categories.getCategoryByEntityNumber("bd_country"));
    }
}
