/*
 * Checks that base config values are read and updated by their number, and that preset values
 * exist right after a store reset. An unknown number throws NullPointerException on both read and
 * update, and no row is created for it.
 */
package kd.hdtc.hrdi.business.domain.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HRDIBaseConfigDomainServiceTest {
    private final IHRDIBaseConfigDomainService service = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void presetValuesAreReadAndUpdatedByNumber() {
        // Preset defaults right after reset: auto-generate mid table "1", split table max count
        // "100".
        assertEquals("1", service.getAutoGenerateMidTableConfig());
        assertEquals("100", service.getSplitTableMaxCount());

        service.updateAutoGenerateMidTableConfig("0");
        // The generic update addresses a preset row by its number string.
        service.updateBaseConfigValue("split.table.field.max.count", "50");

        assertEquals("0", service.getAutoGenerateMidTableConfig());
        assertEquals("50", service.queryBaseConfigValueByNumber("split.table.field.max.count"));
        // A preset that was not updated keeps its value "1".
        assertEquals("1", service.queryBaseConfigValueByNumber("is.save.midtable.data"));
    }

    @Test
    void missingNumberIsNeitherReadNorCreated() {
        // An unknown number makes both the read and the update throw NullPointerException.
        assertThrows(NullPointerException.class, () -> service.queryBaseConfigValueByNumber("no.such.config"));
        assertThrows(NullPointerException.class, () -> service.updateBaseConfigValue("no.such.config", "1"));
        // The failed update did not insert a row for the unknown number.
        assertFalse(new HRBaseServiceHelper("hrdi_baseconfig").isExists(new QFilter("number", "=", "no.such.config")));
    }
}
