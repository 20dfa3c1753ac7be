/*
 * Tests bizSync, which reads a batch of rows from a generated mid table and writes them into the
 * target entity by route. The routes covered are ordinary operations from a scene rule, a
 * micro-service call, admin orgs, positions, person-attached data and person onboarding. Each test
 * creates a mid table and a rule with SyncFixtures, receives rows under a batch number and syncs
 * them. It then checks the target entity, each mid row's hrdiintstatus and interrormsg, and the
 * hrdi_intlog rows of the batch. In the asserts, a mid-row status of "2" means written and "1"
 * means failed, and of two rows with the same source key the earlier gets "-1".
 */
package kd.hdtc.hrdi.business.domain.adaptor;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.midRows;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.receive;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.row;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncResultBo;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.common.enums.SynTypeEnum;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class BizSyncDomainServiceTest {
    /**
     * Every bizSync call in these tests uses this same sync type.
     */
    private static final String NEW = SynTypeEnum.NEW.getCode();
    private final IBizSyncDomainService service = ServiceFactory.getService(IBizSyncDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
        // Registered micro-service handlers are also cleared, so a service made available in one
        // test is missing again in the next.
        HRMServiceHelper.clear();
    }

    private static DynamicObject[] stored(String entity, String fields) {
        // Results are ordered by number, so indexes follow the numbers alphabetically: "ID" comes
        // before "PP", and "HQ" before "SALES".
        return new HRBaseServiceHelper(entity).query(fields, null, "number");
    }

    private static DynamicObject[] logs(String batch) {
        // Ordering by id puts the batch's parent log first (its parent is empty) and the child log
        // after it, and the asserts index them that way.
        return new HRBaseServiceHelper("hrdi_intlog").query("parent,operatestatus,datacount,startnumber,endnumber,errorinfo",
            new QFilter[] {new QFilter("batchnumber", "=", batch)}, "id");
    }

    @Test
    void commonOperationRouteAddsThenUpdatesUnderTheMappedKey() {
        // The mid table is named "hrdi_0" plus the entity after its first underscore, here
        // "hrdi_0credentialstype".
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        // Write type "1", with scene "1" running submit and scene "2" running audit. The new
        // record ends in status B and the updated one in C.
        SyncFixtures.sceneRule("hbss_credentialstype", "1", "1", "submit", "2", "audit");
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID", "name", "Identity card"),
            row("k2", "number", "PP", "name", "Passport")));

        BizDataSyncResultBo result = service.bizSync(mid, "B1", null, null, NEW);

        assertEquals(2, result.getSuccessCount());
        DynamicObject[] types = stored("hbss_credentialstype", "id,number,name,status");
        assertEquals("ID|B", types[0].getString("number") + "|" + types[0].getString("status"));
        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
        DynamicObject[] logs = logs("B1");
        assertNull(logs[0].get("parent"));
        assertEquals("1", logs[0].getString("operatestatus"));
        assertEquals("1", logs[1].getString("operatestatus"));
        assertEquals(2L, logs[1].getLong("datacount"));
        // Row numbers are the batch number plus a four-digit sequence, so B1's two rows run from
        // B10001 to B10002.
        assertEquals("B10001", logs[1].getString("startnumber"));
        assertEquals("B10002", logs[1].getString("endnumber"));

        // Enable is changed on the HR side between batches to show that the update from B2 keeps
        // it while it replaces the name.
        types[0].set("enable", "1");
        new HRBaseServiceHelper("hbss_credentialstype").save(new DynamicObject[] {types[0]});
        receive(mid, "B2", Arrays.asList(row("k1", "number", "ID", "name", "ID card")));
        service.bizSync(mid, "B2", null, null, NEW);

        DynamicObject[] after = stored("hbss_credentialstype", "id,number,name,enable,status");
        assertEquals(2, after.length);
        // Same id after B2: key k1 is updated in place, not inserted again.
        assertEquals(types[0].getLong("id"), after[0].getLong("id"));
        assertEquals("ID card", after[0].getString("name"));
        assertEquals("1|C", after[0].getString("enable") + "|" + after[0].getString("status"));
    }

    @Test
    void rowsRefusedByValidationOrTheOperationFailAndTheRestIsSaved() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name", "enable");
        SyncFixtures.sceneRule("hbss_credentialstype", "1");
        Map<String, Object> deleted = row("k4", "number", "DL", "name", "Driving licence", "is_delete", true);
        // k2 has no name and fails validation. k3 comes twice, so its earlier row gets "-1" and
        // the later one is written. k4 deletes a record that does not exist and fails. The result
        // is ID and MIL stored and two errors.
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID", "name", "Identity card"),
            row("k2", "number", "PP"), row("k3", "number", "OLD", "name", "old"),
            row("k3", "number", "MIL", "name", "Military"), deleted));

        BizDataSyncResultBo result = service.bizSync(mid, "B1", null, null, NEW);

        Map<String, DynamicObject> rows = midRows(mid, "B1");
        assertEquals("2", rows.get("k1").getString("hrdiintstatus"));
        assertEquals("1", rows.get("k2").getString("hrdiintstatus"));
        assertTrue(rows.get("k2").getString("interrormsg").contains("name"));
        assertEquals("1", rows.get("k4").getString("hrdiintstatus"));
        DynamicObject[] dup = new HRBaseServiceHelper(mid).query("hrdiintstatus,number", new QFilter[] {
            new QFilter("hrdisourcesyskey", "=", "k3")}, "id");
        assertEquals("-1", dup[0].getString("hrdiintstatus"));
        assertEquals("2", dup[1].getString("hrdiintstatus"));
        assertEquals(2, stored("hbss_credentialstype", "number").length);
        assertEquals(2, result.getErrorMap().size());
        // Status "2" on both the child and the parent log marks a batch in which some rows failed.
        assertEquals("2", logs("B1")[1].getString("operatestatus"));
        assertEquals("2", logs("B1")[0].getString("operatestatus"));
    }

    @Test
    void multiSelectValuesResolveByTheirImportPropertyOrFromTheSameBatch() {
        save("qt_dept", "number", "D1", "name", "Dept one", "city", "Paris");
        // The depts column is switched below to resolve by city, so "Paris" finds D1. "related"
        // gives JVM, which is only created by k2 later in the same batch.
        String mid = SyncFixtures.midTable("qt_skill", "number", "name", "related", "depts");
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hrdi_midtableconfig");
        DynamicObject config = configs.queryOne("id,treeentryentity.entitynumber,treeentryentity.referenceprop", null);
        // Only the tree row of the depts field is changed; other fields keep "number" as their
        // reference property.
        config.getDynamicObjectCollection("treeentryentity").stream().filter(r -> "depts".equals(r.getString("entitynumber")))
            .forEach(r -> r.set("referenceprop", "city"));
        configs.save(new DynamicObject[] {config});
        SyncFixtures.sceneRule("qt_skill", "1");
        receive(mid, "B1", Arrays.asList(row("k1", "number", "JAVA", "name", "Java", "related", "JVM", "depts", "Paris"),
            row("k2", "number", "JVM", "name", "JVM")));

        service.bizSync(mid, "B1", null, null, NEW);

        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
        DynamicObject java = stored("qt_skill", "number,related,depts")[0];
        assertEquals("JVM", java.getDynamicObjectCollection("related").get(0).getString("fbasedataid.number"));
        assertEquals("D1", java.getDynamicObjectCollection("depts").get(0).getString("fbasedataid.number"));
    }

    @Test
    void aFailingServiceMarksThePageAsServiceException() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        // The rule calls a micro service that is not yet registered, so the call fails.
        SyncFixtures.microServiceRule("hbss_credentialstype");
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID", "name", "Identity card")));

        service.bizSync(mid, "B1", null, null, NEW);

        DynamicObject row = midRows(mid, "B1").get("k1");
        // The row stays failed, with is_exception set, and the child log gets status "4".
        assertEquals("1", row.getString("hrdiintstatus"));
        assertTrue(row.getBoolean("is_exception"));
        DynamicObject child = logs("B1")[1];
        assertEquals("4", child.getString("operatestatus"));

        SyncFixtures.serviceUp("hbss_credentialstype");
        DynamicObject source = new HRBaseServiceHelper("hrdi_intsource").queryOne("entityobj", new QFilter[] {
            new QFilter("number", "=", "src_hbss_credentialstype")});
        // The retry takes the child log id, the source, the batch and the row-number range, here
        // B10001 to B10001 for the single row. With the service now registered, that row is
        // written.
        assertEquals(1, service.bizRetrySync(child.getLong("id"), source, "B1", "B10001", "B10001", null).getSuccessCount());
        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
    }

    @Test
    void anUnknownMidTableOrSourceEntityIsNamedInTheError() {
        // This source points at an entity with no metadata, and the retry error must name it.
        DynamicObject stale = save("hrdi_intsource", "number", "src_gone", "entityobj", "gone_entity");
        assertTrue(assertThrows(HRDIBizException.class, () -> service.bizSync("hrdi_0none", "B1", null, null, NEW))
            .getMessage().contains("hrdi_0none"));
        assertTrue(assertThrows(HRDIBizException.class, () -> service.bizRetrySync(1L, stale, "B1", "B10001", null, null))
            .getMessage().contains("gone_entity"));
    }

    @Test
    void rowsGivenDirectlyAreSyncedWithoutSavingThemToTheMidTable() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        SyncFixtures.sceneRule("hbss_credentialstype", "1");
        // The rows are built without being saved: k1 twice (the later one is named "Identity
        // card") and k2 without a name.
        DynamicObject[] dys = ServiceFactory.getService(IMidTableDomainService.class).transferMidTableDyn(mid, "B1",
            SyncFixtures.SYS, Arrays.asList(row("k1", "number", "ID", "name", "Id"), row("k1", "number", "ID", "name", "Identity card"),
                row("k2", "number", "PP")));

        BizDataSyncResultBo result = service.bizSyncWithNoSaveMidTable(mid, "B1", dys, NEW);

        assertTrue(result.getErrorMap().get("k2").contains("name"));
        // The two k1 rows yield one record, nothing is written to the mid table, and the log shows
        // partial failure. An empty array syncs nothing.
        assertEquals(1, stored("hbss_credentialstype", "number").length);
        assertEquals(0, new HRBaseServiceHelper(mid).count(mid, null));
        assertEquals("2", logs("B1")[0].getString("operatestatus"));
        assertEquals(0, service.bizSyncWithNoSaveMidTable(mid, "B2", new DynamicObject[0], NEW).getSuccessCount());
    }

    @Test
    void microServiceRouteCallsTheRuleServiceOrTheSceneClass() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        // Write type "2" with one scene entry that has no operation. A demo scene class and the
        // service coordinates are set on it, and those coordinates match the handler registered
        // below.
        DynamicObject rule = SyncFixtures.sceneRule("hbss_credentialstype", "2", "3", null);
        rule.getDynamicObjectCollection("ruleentry").get(0).set("classpath",
            "kd.hdtc.hrdi.business.application.external.demo.BizSyncSceneServiceExtDemo");
        rule.set("appid", "hrdemo");
        rule.set("servicename", "ICredentialTypeService");
        rule.set("method", "sync");
        new HRBaseServiceHelper("hrdi_intscenerule").save(new DynamicObject[] {rule});
        // The handler returns errors keyed by primary key and saves the rest. bizSync maps each
        // key back to its mid row's interrormsg, as k2 shows.
        HRMServiceHelper.register("hrdemo", "ICredentialTypeService", "sync", args -> {
            Map<String, String> errors = new HashMap<>();
            for (DynamicObject o : (DynamicObject[]) args[0]) {
                if (o.getString("number").startsWith("X")) {
                    errors.put(String.valueOf(o.getPkValue()), "number " + o.getString("number") + " refused");
                } else {
                    new HRBaseServiceHelper("hbss_credentialstype").save(new DynamicObject[] {o});
                }
            }
            return errors;
        });
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID", "name", "Identity card"),
            row("k2", "number", "XX", "name", "refused"), row("k3", "number", "DL", "is_delete", true)));

        service.bizSync(mid, "B1", null, null, NEW);

        Map<String, DynamicObject> rows = midRows(mid, "B1");
        assertEquals("2", rows.get("k1").getString("hrdiintstatus"));
        assertEquals("number XX refused", rows.get("k2").getString("interrormsg"));
        // The delete row k3 ends as written, yet only ID is stored.
        assertEquals("2", rows.get("k3").getString("hrdiintstatus"));
        assertEquals(1, stored("hbss_credentialstype", "number").length);
    }

    @Test
    void adminOrgRouteAddsOrgsWithTheirParentFromTheSameBatchThenDisables() {
        String mid = SyncFixtures.midTable("haos_adminorgdetail", "number", "name", "parent");
        // Write type "0" with scene "3" and no operation.
        SyncFixtures.sceneRule("haos_adminorgdetail", "0", "3", null);
        // SALES comes before its parent HQ in the batch, and the parent still resolves to the HQ
        // created in the same batch.
        receive(mid, "B1", Arrays.asList(row("o2", "number", "SALES", "name", "Sales", "parent", "HQ"),
            row("o1", "number", "HQ", "name", "Head office")));

        service.bizSync(mid, "B1", null, null, NEW);

        DynamicObject[] orgs = stored("haos_adminorgdetail", "id,number,parent.number,enable");
        assertEquals("HQ", orgs[1].getString("parent.number"));
        assertEquals("1", orgs[0].getString("enable"));
        // A description set in HR must survive B2, which renames HQ. B2 also deletes SALES, which
        // disables it (enable "0") rather than removing it.
        orgs[0].set("description", "set in HR");
        new HRBaseServiceHelper("haos_adminorgdetail").save(new DynamicObject[] {orgs[0]});
        receive(mid, "B2", Arrays.asList(row("o2", "number", "SALES", "is_delete", true),
            row("o1", "number", "HQ", "name", "Headquarters")));
        service.bizSync(mid, "B2", null, null, NEW);
        DynamicObject[] after = stored("haos_adminorgdetail", "number,name,enable,description");
        assertEquals("0", after[1].getString("enable"));
        assertEquals("Headquarters|set in HR", after[0].getString("name") + "|" + after[0].getString("description"));
    }

    @Test
    void positionRouteResolvesItsAdminOrgByNumber() {
        save("haos_adminorgdetail", "number", "HQ", "name", "Head office", "enable", "1");
        String mid = SyncFixtures.midTable("hbpm_position_api", "number", "name", "adminorg");
        receive(mid, "B1", Arrays.asList(row("p1", "number", "CEO", "name", "Chief", "adminorg", "HQ"),
            row("p2", "number", "CFO", "name", "Finance", "adminorg", "NOPE")));

        service.bizSync(mid, "B1", null, null, NEW);

        DynamicObject[] positions = stored("hbpm_position_api", "number,adminorg.number");
        assertEquals(1, positions.length);
        assertEquals("HQ", positions[0].getString("adminorg.number"));
        assertEquals("1", midRows(mid, "B1").get("p2").getString("hrdiintstatus"));
        DynamicObject ceo = new HRBaseServiceHelper("hbpm_position_api").queryOne("id,description", null);
        // The HR-side description survives the B2 update, and the record stays enabled in status
        // C.
        ceo.set("description", "set in HR");
        new HRBaseServiceHelper("hbpm_position_api").save(new DynamicObject[] {ceo});
        receive(mid, "B2", Arrays.asList(row("p1", "number", "CEO", "name", "Chief executive", "adminorg", "HQ")));
        service.bizSync(mid, "B2", null, null, NEW);
        DynamicObject after = stored("hbpm_position_api", "name,description,enable,status")[0];
        assertEquals("Chief executive|set in HR|1|C", String.join("|", after.getString("name"),
            after.getString("description"), after.getString("enable"), after.getString("status")));
    }

    @Test
    void personAttachedRouteSavesThroughThePersonService() {
        // The person is resolved by number E001 and marked as the current version.
        save("hrpi_person", "number", "E001", "name", "Ann", "enable", "1", "iscurrentversion", true);
        String mid = SyncFixtures.midTable("hrpi_peraddress", "person", "address");
        receive(mid, "B1", Arrays.asList(row("a1", "person", "E001", "address", "1 Main St")));

        service.bizSync(mid, "B1", null, null, NEW);

        HRBaseServiceHelper store = new HRBaseServiceHelper("hrpi_peraddress");
        DynamicObject[] addresses = store.query("person.number,address,iscurrentversion", null);
        assertEquals(1, addresses.length);
        assertEquals("E001", addresses[0].getString("person.number"));
        assertTrue(addresses[0].getBoolean("iscurrentversion"));
        assertEquals("2", midRows(mid, "B1").get("a1").getString("hrdiintstatus"));
        DynamicObject address = store.queryOne("id,addresstype", null);
        // The address type set in HR is kept when B2 replaces the address, and the record stays
        // the current version.
        address.set("addresstype", "2");
        store.save(new DynamicObject[] {address});
        receive(mid, "B2", Arrays.asList(row("a1", "person", "E001", "address", "2 High St")));
        service.bizSync(mid, "B2", null, null, NEW);
        DynamicObject after = store.queryOne("address,addresstype,iscurrentversion", null);
        assertEquals("2 High St|2|true", after.getString("address") + "|" + after.getString("addresstype") + "|"
            + after.getBoolean("iscurrentversion"));
    }

    @Test
    void personRouteOnboardsWithTheMappedFourIdsThenUpdatesTheSamePerson() {
        save("haos_adminorgdetail", "number", "HQ", "name", "Head office", "enable", "1");
        // Four roots make a query-entity mid table whose columns carry the root index, e.g.
        // adminorg1, empnumber2, number3, name3 and entrydate4.
        String mid = SyncFixtures.midTable("hrpi_emp_integrate", new String[] {"hrpi_depemp", "adminorg"},
            new String[] {"hrpi_employee", "empnumber"}, new String[] {"hrpi_person", "number", "name"},
            new String[] {"hrpi_empentrel_integ", "entrydate"});
        receive(mid, "B1", Arrays.asList(row("e1", "adminorg1", "HQ", "empnumber2", "E001", "number3", "P001",
            "name3", "Ann", "entrydate4", "2024-03-01")));

        service.bizSync(mid, "B1", null, null, NEW);

        assertEquals("2", midRows(mid, "B1").get("e1").getString("hrdiintstatus"));
        // The mapping row keys the person by employee number E001 and holds the four ids. Its
        // bizdatakey equals the depemp id, and that depemp's person, employee and cmpemp must
        // match the mapped ids.
        DynamicObject map = new HRBaseServiceHelper("hrdi_hrdatamapping").queryOne(
            "number,bizdatakey,personid,employeeid,cmpempid,depempid,effectivestatus", null);
        assertEquals("E001", map.getString("number"));
        assertEquals("2", map.getString("effectivestatus"));
        assertEquals(map.getLong("bizdatakey"), map.getLong("depempid"));
        DynamicObject depemp = new HRBaseServiceHelper("hrpi_depemp").queryOne(
            "id,person,employee,cmpemp,adminorg.number,person.name", map.getLong("depempid"));
        assertEquals(map.getLong("personid"), depemp.getLong("person.id"));
        assertEquals(map.getLong("employeeid"), depemp.getLong("employee.id"));
        assertEquals(map.getLong("cmpempid"), depemp.getLong("cmpemp.id"));
        assertEquals("HQ", depemp.getString("adminorg.number"));
        assertEquals("Ann", depemp.getString("person.name"));
        assertEquals(1, stored("hrpi_empentrel", "number").length);

        // The same key with a new name updates through the mapping. There is still one person
        // (with the mapped id), one depemp and one empentrel.
        receive(mid, "B2", Arrays.asList(row("e1", "adminorg1", "HQ", "empnumber2", "E001", "number3", "P001",
            "name3", "Ann Lee", "entrydate4", "2024-03-01")));
        service.bizSync(mid, "B2", null, null, NEW);

        assertEquals("2", midRows(mid, "B2").get("e1").getString("hrdiintstatus"));
        DynamicObject[] persons = stored("hrpi_person", "id,name");
        assertEquals(1, persons.length);
        assertEquals(map.getLong("personid"), persons[0].getLong("id"));
        assertEquals("Ann Lee", persons[0].getString("name"));
        assertEquals(1, stored("hrpi_depemp", "id").length);
        assertEquals(1, stored("hrpi_empentrel", "id").length);
    }
}
