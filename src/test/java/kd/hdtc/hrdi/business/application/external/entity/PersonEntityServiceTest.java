package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

public class PersonEntityServiceTest {
    private final IPersonEntityService persons = ServiceFactory.getService(IPersonEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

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

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Map<String, Object> result, int i) {
        return ((List<Map<String, Object>>) result.get("data")).get(i);
    }

    @Test
    void onboardsLinksAndLooksUpPersons() {
        Map<String, Object> r = persons.addNewPerson(Arrays.asList(applicant(100, "E1")));

        assertEquals(Boolean.TRUE, r.get("success"));
        assertEquals(103L, row(r, 0).get("depemp_id"));
        DynamicObject depemp = BusinessDataServiceHelper.loadSingle(103L, "hrpi_depemp");
        assertEquals("E1", depemp.getString("employee.empnumber"));
        assertEquals(102L, depemp.getLong("cmpemp.id"));
        assertEquals("P100", persons.queryListByPersonId(Collections.singleton(100L)).get(100L).getString("number"));

        Map<String, Boolean> status = persons.checkEmployeeStatus(Arrays.asList("E1", "E2"));
        assertEquals(Boolean.TRUE, status.get("E1"));
        assertEquals(Boolean.FALSE, status.get("E2"));

        DynamicObject cre = BusinessDataServiceHelper.newDynamicObject("hbss_credentialstype");
        cre.set("id", 7L);
        cre.set("number", "ID");
        cre.set("name", "Identity card");
        DynamicObject percre = BusinessDataServiceHelper.newDynamicObject("hrpi_percre");
        percre.set("person", 100L);
        percre.set("number", "X9");
        percre.set("credentialstype", 7L);
        percre.set("ismajor", "1");
        percre.set("iscurrentversion", "1");
        percre.set("datastatus", "1");
        percre.set("initstatus", "2");
        SaveServiceHelper.save(new DynamicObject[] {cre, percre});
        IPersonPercreEntityService percres = ServiceFactory.getService(IPersonPercreEntityService.class);
        assertEquals(100L, percres.getPersonIdByCredentials(7L, "X9"));
        assertEquals(0L, percres.getPersonIdByCredentials(8L, "X9"));
        Map<String, Object> cert = Collections.singletonMap("data",
            Arrays.asList(fields("number", "X9", "credentialstype_id", 7L)));
        assertEquals(Collections.singletonMap("X97", 100L), persons.getPersonInfoByCert(cert));
    }

    @Test
    void applicantsAreSavedWholeOrNotAtAll() {
        persons.addNewPerson(Arrays.asList(applicant(100, "E1")));
        Map<String, Object> noEmpNumber = applicant(200, null);
        Map<String, Object> r = persons.addNewPerson(Arrays.asList(applicant(100, "E9"), noEmpNumber,
            fields("hrpi_person", fields("id", 300L, "number", "P300", "name", "X"))));

        assertEquals(Arrays.asList(false, false, false), Arrays.asList(
            row(r, 0).get("success"), row(r, 1).get("success"), row(r, 2).get("success")));
        assertTrue(String.valueOf(row(r, 1).get("errorMsg")).contains("empnumber"));
        assertNull(BusinessDataServiceHelper.loadSingle(200L, "hrpi_person"));

        Map<String, Object> rel = fields("hrpi_empposorgrel", fields("depemp", 999L, "adminorg", 1L,
            "startdate", new java.util.Date()));
        assertTrue(String.valueOf(row(persons.saveEmpOrgrels(Arrays.asList(rel)), 0).get("errorMsg")).contains("hrpi_depemp 999"));

        IEmpPosOrgrelEntityService rels = ServiceFactory.getService(IEmpPosOrgrelEntityService.class);
        SaveServiceHelper.save(new DynamicObject[] {AdminOrgEntityServiceTest.org(1, "A", null)});
        rel = fields("hrpi_empposorgrel", fields("id", 50L, "depemp", 103L, "adminorg", 1L, "startdate", new java.util.Date()));
        assertEquals(Boolean.TRUE, rels.saveEmpOrgrels(Arrays.asList(rel)).get("success"));
        DynamicObject saved50 = BusinessDataServiceHelper.loadSingle(50L, "hrpi_empposorgrel");
        assertEquals(100L, saved50.getLong("person.id"));
        rels.discardEmpExp(Collections.singletonMap("ids", Arrays.asList(50L)));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(50L, "hrpi_empposorgrel").getString("businessstatus"));

        Map<String, Object> info = fields("hrpi_person", fields("id", 100L, "name", "Renamed"));
        assertEquals(Boolean.TRUE, persons.savePersonInfo(Arrays.asList(info)).get("success"));
        assertEquals("Renamed", BusinessDataServiceHelper.loadSingle(100L, "hrpi_person").getString("name"));
        assertFalse((Boolean) persons.savePersonInfo(Arrays.asList(fields("hrpi_person", fields("id", 5L)))).get("success"));

        IPersonAttachedEntityService attached = ServiceFactory.getService(IPersonAttachedEntityService.class);
        Map<String, Object> save = new HashMap<>();
        save.put("hrpi_peraddress", Arrays.asList(fields("id", 1L, "person", 100L, "address", "Street 1"),
            fields("id", 2L, "person", 555L, "address", "Street 2")));
        Map<String, Object> saved = attached.saveBatch(save);
        assertEquals(Arrays.asList(true, false), Arrays.asList(row(saved, 0).get("success"), row(saved, 1).get("success")));
        attached.deleteBatch(Collections.singletonMap("hrpi_peraddress", Arrays.asList(1L)));
        assertNull(BusinessDataServiceHelper.loadSingle(1L, "hrpi_peraddress"));
    }
}
