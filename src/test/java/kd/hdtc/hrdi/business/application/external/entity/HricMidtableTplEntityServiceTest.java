/*
 * Tests reads of initialization mid tables. Entities are mapped to their mid table numbers through
 * hric_initinducttp templates, and rows are read page by page from a mid table. setUp registers a
 * bill entity test_orginit with six rows and saves three template rows, two of them for
 * haos_adminorgdetail. tearDown removes the entity type.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.SchemaLoader;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class HricMidtableTplEntityServiceTest {
    private final IHricMidtableTplEntityService service = ServiceFactory.getService(IHricMidtableTplEntityService.class);

    /** Init table rows 1..6: number N1..N6, ids 3 and 5 not yet checked (initstatus G0), the others G1. */
    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        EntityMetadataCache.register(SchemaLoader.build(SchemaLoader.parse("{\"name\":\"test_orginit\", \"kind\":\"bill\","
            + "\"fields\":{\"number\":\"text\", \"name\":\"text\", \"initstatus\":\"combo\"}}")));
        for (long id = 1; id <= 6; id++) {
            DynamicObject o = BusinessDataServiceHelper.newDynamicObject("test_orginit");
            o.set("id", id);
            o.set("number", "N" + id);
            o.set("initstatus", id == 3 || id == 5 ? "G0" : "G1");
            SaveServiceHelper.save(new DynamicObject[] {o});
        }
        // haos_orginit2 is never registered as an entity; it only has to appear as a template's
        // mid table number.
        String[][] tpl = {{"haos_adminorgdetail", "test_orginit"}, {"haos_adminorgdetail", "haos_orginit2"},
            {"hrpi_emp_integrate", "hrpi_onboardperson_init"}};
        for (String[] t : tpl) {
            DynamicObject o = BusinessDataServiceHelper.newDynamicObject("hric_initinducttp");
            o.set("entityobjscope", t[0]);
            o.set("intermediatetable", t[1]);
            SaveServiceHelper.save(new DynamicObject[] {o});
        }
    }

    @AfterEach
    void tearDown() {
        EntityMetadataCache.remove("test_orginit");
    }

    /**
     * Keeps the returned order, so the assertions check the service's ordering as well as the ids.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Stream.of(rows).map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void readsCheckedInitRowsPageByPage() {
        // The template for hrpi_emp_integrate is left out, and the two mid tables of the admin org
        // are collected into one set.
        assertEquals(Collections.singletonMap("haos_adminorgdetail", new HashSet<>(Arrays.asList("test_orginit", "haos_orginit2"))),
            service.entityRefMidTableNumber(Collections.singleton("haos_adminorgdetail")));

        // Every paged read returns only G1 rows, so rows 3 and 5 never appear and ids come back
        // ascending; which G1 rows fall in a page is fixed by the numeric arguments of each call.
        assertEquals(Arrays.asList(2L, 4L, 6L), ids(service.getMidTableDataCount("test_orginit", 1L)));
        assertEquals(Arrays.asList(2L, 4L), ids(service.getMidTableDataList("test_orginit", "id,number", 1L, 6L, 2)));
        assertEquals(Arrays.asList(4L, 6L), ids(service.getMidTableDataList("test_orginit", "id,number", 2L, 6L, 5)));
        assertEquals(Arrays.asList(2L, 4L), ids(service.getMidTableDataList("test_orginit", "id,number", 2L, 4L)));
        // N9 has no row and is dropped, while N3 is returned although it is a G0 row, so this
        // lookup does not filter on initstatus.
        assertEquals(Arrays.asList("N3", "N4"), Stream.of(service.queryMidTableData("test_orginit", "id,number", "number",
            Arrays.asList("N3", "N4", "N9"))).map(r -> r.getString("number")).sorted().collect(Collectors.toList()));
    }
}
