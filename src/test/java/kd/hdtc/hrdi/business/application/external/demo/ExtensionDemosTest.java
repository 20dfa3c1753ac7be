/*
 * Registers the demo extensions with HRPlugInProxyFactory and checks their effect on base-data
 * sync and on data-mapping enrichment. Each test starts from an empty in-memory store, and
 * tearDown clears registrations so one demo never reaches another test.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.SchemaLoader;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.IBaseDataSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.HrDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;

/** The demos of the extension points, registered as a customer would, change what the module does. */
class ExtensionDemosTest {

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
    }

    @AfterEach
    void tearDown() {
        HRPlugInProxyFactory.clear();
    }

    /**
     * Builds one incoming base-data row as an ordered field map, enabled with "1" and named after
     * its number.
     */
    private static Map<String, Object> type(long id, String number) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("number", number);
        m.put("name", "Type " + number);
        m.put("enable", "1");
        return m;
    }

    @Test
    void uniqueFieldDemoMatchesBaseDataById() {
        // An existing row with id 1 and number ID; the sync below sends the same id with the
        // number IDC.
        MappingFixtures.save("hbss_credentialstype", "id", 1L, "number", "ID", "name", "Identity card");
        IBaseDataSyncDomainService sync = ServiceFactory.getService(IBaseDataSyncDomainService.class);

        HRPlugInProxyFactory.register("kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataUniqueFieldExtend", new BaseDataUniqueFieldExtendDemo());
        // With the demo matching base data by id, the incoming row updates row 1 instead of adding
        // one, so exactly one row remains and its number becomes IDC.
        sync.syncBaseData("hbss_credentialstype", "save", null, Arrays.asList(type(1L, "IDC")));

        List<DynamicObject> rows = QueryServiceHelper.query("hbss_credentialstype", "id,number", new QFilter[0]);
        assertEquals(1, rows.size());
        assertEquals("IDC", rows.get(0).getString("number"));
    }

    @Test
    void personMappingDemoReplacesTheGeneratedFourIds() {
        // Registers a test entity whose hrpi_empentrel_integ field refers to hrpi_empentrel, so
        // the mapping service has a business object to read; the finally block removes it so later
        // tests do not see it.
        EntityMetadataCache.register(SchemaLoader.build(SchemaLoader.parse(
            "{\"name\":\"test_empint\", \"fields\":{\"hrpi_empentrel_integ\":\"basedata:hrpi_empentrel\"}}")));
        try {
            MappingFixtures.save("hrpi_empentrel", "id", 5L, "oldempnumber", "E0");
            DynamicObject biz = BusinessDataServiceHelper.newDynamicObject("test_empint");
            biz.set("hrpi_empentrel_integ", 5L);
            DataMapping mapping = new DataMapping();
            mapping.setNumber("E5");
            mapping.setSourceDataKey("K1");
            mapping.setBizDataKey(900L);
            // The bo wraps the business object with an empty list and carries the mapping that the
            // service fills in.
            BizDataSyncDataMappingBo bo = new BizDataSyncDataMappingBo(new ArrayList<>(), biz);
            bo.setDataMapping(mapping);

            HRPlugInProxyFactory.register("kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate",
                new IBizPersonDataMappingExtendDemo());
            // The mapping starts with biz key 900 and none of the four ids; after the call the
            // demo's values replace them, the biz key becomes 789 and the effective status becomes
            // "1".
            new HrDataMappingEntityServiceImpl().addDataMappingOtherFieldId(Arrays.asList(mapping), Arrays.asList(bo));

            assertEquals(Arrays.asList(123L, 456L, 369L, 789L, 789L), Arrays.asList(mapping.getPersonId(),
                mapping.getEmployeeId(), mapping.getCmpempId(), mapping.getDepempId(), mapping.getBizDataKey()));
            assertEquals("1", mapping.getEffectiveStatus());
        } finally {
            EntityMetadataCache.remove("test_empint");
        }
    }
}
