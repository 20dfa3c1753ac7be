/*
 * Tests saving and querying DataMapping records. A mapping is identified by entity, source system
 * and source data key, and saving the same key again replaces its business key. The storage table
 * is picked per entity: admin org goes to hrdi_orgdatamapping, and hrpi_pereduexp goes to
 * hrdi_attdatamapping. Entities with an enabled scene rule of write type "1" or a realtime config
 * of entity type "1" go to hrdi_datamapping. A batch mixing entities throws HRDIBizException, and
 * within one batch the first mapping of a duplicate key wins.
 */
package kd.hdtc.hrdi.business.domain.datamapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class DataMappingDomainServiceTest {
    private final IDataMappingDomainService service = ServiceFactory.getService(IDataMappingDomainService.class);
    private DynamicObject sys;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        sys = MappingFixtures.sourceSys("SYS1");
    }

    /**
     * Every mapping uses the same source system, with the number "N" followed by the source key.
     */
    private DataMapping mapping(String entity, String key, Long bizKey) {
        DataMapping m = new DataMapping();
        m.setEntityObjId(entity);
        m.setSourceSys(sys);
        m.setSourceDataKey(key);
        m.setBizDataKey(bizKey);
        m.setNumber("N" + key);
        return m;
    }

    /**
     * Rows are sorted by source key, so indexes are predictable: K1 before K2, and C1 before E1.
     */
    private static DynamicObject[] rows(String entity) {
        return new HRBaseServiceHelper(entity).query("entityobjid,hrdisourcesyskey,bizdatakey,number", null, "hrdisourcesyskey");
    }

    @Test
    void savedMappingsAreUpdatedByKeyAndLookedUp() {
        String org = "haos_adminorgdetail";
        service.save(Arrays.asList(mapping(org, "K1", 11L), mapping(org, "K2", 12L)));
        // Saving K1 again with 21 updates that row, so there are still two rows and K1 now holds
        // 21.
        service.save(Collections.singletonList(mapping(org, "K1", 21L)));

        DynamicObject[] stored = rows("hrdi_orgdatamapping");
        assertEquals(2, stored.length);
        assertEquals(21L, stored[0].getLong("bizdatakey"));

        // Results follow the input order; K9 has no stored row, so its business key stays null.
        List<DataMapping> found = service.query(Arrays.asList(mapping(org, "K2", null), mapping(org, "K9", null)));
        assertEquals(12L, (long) found.get(0).getBizDataKey());
        assertNull(found.get(1).getBizDataKey());
    }

    @Test
    void storageFollowsSceneRuleThenEntityThenCategory() {
        // hrpi_emp_integrate gets a scene rule and bd_country gets a realtime config, while
        // hrpi_pereduexp gets neither.
        MappingFixtures.entityObjects("hrpi_emp_integrate", "hrpi_pereduexp", "bd_country");
        MappingFixtures.save("hrdi_intscenerule", "number", "r1", "entityobj", "hrpi_emp_integrate", "writetype", "1", "enable", "1");
        MappingFixtures.save("hrdi_realtimeintconf", "number", "c1", "entityobj", "bd_country", "entitytype", "1", "enable", "1");

        service.save(Collections.singletonList(mapping("hrpi_emp_integrate", "E1", 1L)));
        service.save(Collections.singletonList(mapping("hrpi_pereduexp", "P1", 2L)));
        service.save(Collections.singletonList(mapping("bd_country", "C1", 3L)));

        // The two generic rows sorted by source key are C1 (bd_country) and then E1
        // (hrpi_emp_integrate).
        DynamicObject[] generic = rows("hrdi_datamapping");
        assertEquals(2, generic.length);
        assertEquals("bd_country", generic[0].getString("entityobjid"));
        assertEquals("hrpi_emp_integrate", generic[1].getString("entityobjid"));
        // hrpi_pereduexp lands in the att table, and the hr table stays empty.
        assertEquals("NP1", rows("hrdi_attdatamapping")[0].getString("number"));
        assertEquals(0, rows("hrdi_hrdatamapping").length);
    }

    @Test
    void batchMustShareOneEntityAndFirstOfADuplicateKeyWins() {
        String org = "haos_adminorgdetail";
        // Admin org and position mappings in one batch are rejected.
        assertThrows(HRDIBizException.class, () -> service.save(Arrays.asList(mapping(org, "K1", 1L),
                mapping("hbpm_position_api", "K2", 2L))));

        // Of the two K1 mappings, the first (business key 1) is stored and the second is dropped.
        service.save(Arrays.asList(mapping(org, "K1", 1L), mapping(org, "K1", 2L)));
        DynamicObject[] stored = rows("hrdi_orgdatamapping");
        assertEquals(1, stored.length);
        assertEquals(1L, stored[0].getLong("bizdatakey"));
    }
}
