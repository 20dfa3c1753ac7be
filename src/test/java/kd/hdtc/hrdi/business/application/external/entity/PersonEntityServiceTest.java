/*
 * Tests onboarding and lookup of persons, credential lookups, employee org relations and attached
 * person data, all against the in-memory store. The helpers fields and applicant build the nested
 * maps the person services take, keyed first by entity and then by field. applicant is public so
 * other test classes can onboard persons the same way.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

public class PersonEntityServiceTest {
    private final IPersonEntityService persons = ServiceFactory.getService(IPersonEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * Turns alternating key and value arguments into an ordered map; an odd count throws
     * ArrayIndexOutOfBoundsException and a key that is not a String throws ClassCastException.
     */
    static Map<String, Object> fields(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** One onboarding applicant: person id p, employee p+1, company employee p+2, department employee p+3. */
    public static Map<String, Object> applicant(long p, String empNumber) {
        return fields("hrpi_person", fields("id", p, "number", "P" + p, "name", "Person " + p),
            "hrpi_employee", fields("id", p + 1, "empnumber", empNumber, "businessstatus", "1"),
            "hrpi_cmpemp", fields("id", p + 2), "hrpi_depemp", fields("id", p + 3));
    }

    @Test
    void onboardsAndLooksUpPersons() {
        // addNewPerson reports its outcome under "success", and the person is then found by id
        // with number P100.
        assertEquals(Boolean.TRUE, persons.addNewPerson(Arrays.asList(applicant(100, "E1"))).get("success"));
        assertEquals("P100", persons.queryListByPersonId(Collections.singleton(100L)).get(100L).getString("number"));

        // E1 was onboarded with businessstatus "1" and reads true; E2 has no employee and reads
        // false instead of being left out.
        Map<String, Boolean> status = persons.checkEmployeeStatus(Arrays.asList("E1", "E2"));
        assertEquals(Boolean.TRUE, status.get("E1"));
        assertEquals(Boolean.FALSE, status.get("E2"));

        save("hbss_credentialstype", "id", 7L, "number", "ID", "name", "Identity card");
        // A current, major credential X9 of type 7 belonging to person 100.
        save("hrpi_percre", "person", 100L, "number", "X9", "credentialstype", 7L, "ismajor", "1", "iscurrentversion", "1",
            "datastatus", "1", "initstatus", "2");
        IPersonPercreEntityService percres = ServiceFactory.getService(IPersonPercreEntityService.class);
        assertEquals(100L, percres.getPersonIdByCredentials(7L, "X9"));
        // A credential type that matches nothing gives 0, not null.
        assertEquals(0L, percres.getPersonIdByCredentials(8L, "X9"));
        Map<String, Object> cert = Collections.singletonMap("data",
            Arrays.asList(fields("number", "X9", "credentialstype_id", 7L)));
        // The result key joins the credential number and the type id, so X9 with type 7 becomes
        // "X97".
        assertEquals(Collections.singletonMap("X97", 100L), persons.getPersonInfoByCert(cert));
    }

    @Test
    void orgRelationsPersonInfoAndAttachedDataAreWritten() {
        persons.addNewPerson(Arrays.asList(applicant(100, "E1")));
        save("haos_adminorgdetail", "id", 1L, "number", "A", "name", "Org A");
        IEmpPosOrgrelEntityService rels = ServiceFactory.getService(IEmpPosOrgrelEntityService.class);
        // depemp 103 is the department employee that applicant gave person 100.
        Map<String, Object> rel = fields("hrpi_empposorgrel", fields("id", 50L, "depemp", 103L, "adminorg", 1L, "startdate", new Date()));
        assertEquals(Boolean.TRUE, rels.saveEmpOrgrels(Arrays.asList(rel)).get("success"));
        // Discarding sets the relation's businessstatus to "0" rather than deleting the row.
        rels.discardEmpExp(Collections.singletonMap("ids", Arrays.asList(50L)));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(50L, "hrpi_empposorgrel").getString("businessstatus"));

        persons.savePersonInfo(Arrays.asList(fields("hrpi_person", fields("id", 100L, "name", "Renamed"))));
        assertEquals("Renamed", BusinessDataServiceHelper.loadSingle(100L, "hrpi_person").getString("name"));

        IPersonAttachedEntityService attached = ServiceFactory.getService(IPersonAttachedEntityService.class);
        attached.saveBatch(Collections.singletonMap("hrpi_peraddress", Arrays.asList(fields("id", 1L, "person", 100L, "address", "St 1"))));
        assertEquals("St 1", BusinessDataServiceHelper.loadSingle(1L, "hrpi_peraddress").getString("address"));
        // deleteBatch removes the row, so loadSingle then returns null.
        attached.deleteBatch(Collections.singletonMap("hrpi_peraddress", Arrays.asList(1L)));
        assertNull(BusinessDataServiceHelper.loadSingle(1L, "hrpi_peraddress"));
    }
}
