/*
 * Checks that the template service reads must-input fields from the enabled mid-table config
 * template of an entity. The person template is already present right after MemoryStore.reset, so
 * these preset rows survive the reset. Disabling that template leaves no must fields for the
 * entity.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableConfigTplDomainServiceTest {
    private final IMidTableConfigTplDomainService service = ServiceFactory.getService(IMidTableConfigTplDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void mustFieldsComeFromTheEnabledTemplate() {
        // The preset person template marks number and name as must-input.
        assertEquals(new HashSet<>(Arrays.asList("number", "name")), service.getMustFieldsByBizNumber("hrpi_person"));
        // The preset templates span two business apps.
        assertEquals(2, service.getBizAppIds().size());

        HRBaseServiceHelper tpls = new HRBaseServiceHelper("hrdi_midtableconfigtpl");
        // Loads the preset person template by its fixed id.
        DynamicObject person = tpls.queryOne(18100000000000001L);
        person.set("enable", "0");
        tpls.save(new DynamicObject[]{person});
        // Once the template is disabled, the same lookup returns an empty set rather than null.
        assertTrue(service.getMustFieldsByBizNumber("hrpi_person").isEmpty());
    }
}
