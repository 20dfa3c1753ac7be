/*
 * Tests how the person domain service maps changed rows of person-related entities back to four
 * ids: person, employee, company employee and department employee. It also tests how a registered
 * extension widens the set of person-linked entities. setUp onboards two applicants through the
 * person entity service and gives person 200 a second department employee. tearDown clears
 * registered plug-ins so an extension does not leak into other tests.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.application.external.demo.PersonMainEntityExtendDemo;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.application.external.entity.PersonEntityServiceTest;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;

class PersonDomainServiceTest {
    /**
     * Interface name under which the demo extension is registered with HRPlugInProxyFactory.
     */
    private static final String EXT = "kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend";
    private final IPersonDomainService persons = ServiceFactory.getService(IPersonDomainService.class);

    /** Persons 100 and 200 onboarded (ids p..p+3); person 200 also has a secondary file (filetype 2010) as depemp 299. */
    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        ServiceFactory.getService(IPersonEntityService.class).addNewPerson(
            Arrays.asList(PersonEntityServiceTest.applicant(100, "E1"), PersonEntityServiceTest.applicant(200, "E2")));
        save("hrpi_depemp", "id", 299L, "person", 200L, "employee", 201L, "cmpemp", 202L);
        save("hrpi_ermanfile", "person", 200L, "employee", 201L, "cmpemp", 202L, "depemp", 299L,
            "filetype", 2010L, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1", "initstatus", "2");
        save("hrpi_peraddress", "id", 7L, "person", 200L, "address", "Street 7");
    }

    @AfterEach
    void tearDown() {
        HRPlugInProxyFactory.clear();
    }

    /**
     * Flattens each entry to "person/employee/cmpemp/depemp" and sorts, so the assertions do not
     * depend on the order the service returns.
     */
    private static List<String> ids(List<FourFloorPersonIdEntry> entries) {
        return entries.stream().map(e -> e.getPersonId() + "/" + e.getEmployeeId() + "/" + e.getCmpempId() + "/" + e.getDepempId())
            .sorted().collect(Collectors.toList());
    }

    @Test
    void resolvesTheFourIdsOfChangedRows() {
        // By person, each person yields only its onboarding chain, so 200 maps to depemp 203 and
        // not 299; by employee 201 both department employees appear; by department employee 299
        // only that one does.
        assertEquals(Arrays.asList("100/101/102/103", "200/201/202/203"),
            ids(persons.getFourFloorPersonIdEntryList("hrpi_person", Arrays.asList(100L, 200L), null)));
        assertEquals(Arrays.asList("200/201/202/203", "200/201/202/299"),
            ids(persons.getFourFloorPersonIdEntryList("hrpi_employee", Collections.singletonList(201L), null)));
        assertEquals(Collections.singletonList("200/201/202/299"),
            ids(persons.getFourFloorPersonIdEntryList("hrpi_empposorgrel", Collections.singletonList(299L), null)));
        // An empty id list gives an empty result, not an error.
        assertTrue(persons.getFourFloorPersonIdEntryList("hrpi_person", Collections.emptyList(), null).isEmpty());
    }

    @Test
    void registeredExtensionAddsPersonLinkedEntities() {
        // Without an extension, hrpi_person maps to its "person" field and hrpi_peraddress has no
        // entry.
        assertEquals("person", persons.getPersonMainEntity(null).get("hrpi_person"));
        assertEquals(null, persons.getPersonMainEntity(null).get("hrpi_peraddress"));

        // With the demo registered, hrpi_peraddress links through "person.id", so address row 7 of
        // person 200 resolves to that person's onboarding chain ending in 203.
        HRPlugInProxyFactory.register(EXT, new PersonMainEntityExtendDemo());
        assertEquals("person.id", persons.getPersonMainEntity(null).get("hrpi_peraddress"));
        assertEquals(Collections.singletonList("200/201/202/203"),
            ids(persons.getFourFloorPersonIdEntryList("hrpi_peraddress", Collections.singletonList(7L), null)));
    }
}
