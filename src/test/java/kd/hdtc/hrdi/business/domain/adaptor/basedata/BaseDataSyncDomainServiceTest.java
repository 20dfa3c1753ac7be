/*
 * Tests syncBaseData on the admin org entity against the in-memory store, in four steps. A save
 * batch with one incomplete row reports that row. A save matched by number updates the existing
 * row and keeps its creator and create time. An unsubmit batch reports the unknown number and
 * leaves the existing row's status at "A". A save keyed by id on a row without an id inserts a new
 * row. Each step is checked by reading back through a helper on the same entity.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BaseDataSyncDomainServiceTest {
    private final IBaseDataSyncDomainService service = ServiceFactory.getService(IBaseDataSyncDomainService.class);
    private final HRBaseServiceHelper orgs = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * Builds a map from alternating key and value arguments, with keys cast to String; an
     * odd-length argument list throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static Map<String, Object> map(Object... fieldValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            map.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return map;
    }

    @BeforeEach
    void reset() {
        // Clears the in-memory rows so each test starts from an empty store.
        MemoryStore.reset();
    }

    @Test
    void rowsAreSavedByTheirNumberAndInvalidOnesReported() {
        // With a null key field, the "HQ" row is saved, while the "PP" row has only a number and
        // is reported with an error that mentions the name field.
        Map<String, String> errors = service.syncBaseData("haos_adminorgdetail", "save", null, Arrays.asList(
            map("number", "HQ", "name", "Head office", "enable", "1"), map("number", "PP")));

        DynamicObject[] stored = orgs.query("id,number,name", null);
        assertEquals(1, stored.length);
        assertEquals(1, errors.size());
        assertTrue(errors.values().iterator().next().contains("name"));

        DynamicObject org = orgs.queryOne(stored[0].getPkValue());
        // Gives the stored row a known creator and create time so the next update can show that
        // these fields survive it.
        org.set("creator", 42L);
        org.set("createtime", new Date(0));
        orgs.save(new DynamicObject[] {org});
        // With "number" as the key field, "HQ" matches the stored row and updates it rather than
        // adding a second one.
        errors = service.syncBaseData("haos_adminorgdetail", "save", "number",
            Collections.singletonList(map("number", "HQ", "name", "Headquarters")));
        assertTrue(errors.isEmpty());
        DynamicObject after = orgs.queryOne("id,name,creator,createtime", stored[0].getPkValue());
        // The expected "Headquarters|42|0" means the name changed while creator 42 and create time
        // epoch 0 stayed.
        assertEquals("Headquarters|42|0", after.getString("name") + "|" + after.get("creator_id") + "|"
            + after.getDate("createtime").getTime());

        // "HQ" exists and "NEW" does not, so exactly one error is expected, and it says the row
        // does not exist.
        errors = service.syncBaseData("haos_adminorgdetail", "unsubmit", "number",
            Arrays.asList(map("number", "HQ"), map("number", "NEW", "name", "New")));
        assertEquals(1, errors.size());
        assertTrue(errors.values().iterator().next().contains("does not exist"));
        assertEquals("A", orgs.queryOne("status", stored[0].getPkValue()).getString("status"));

        // Keyed by "id", the row carries no id, so it is inserted and the store then holds two
        // rows.
        errors = service.syncBaseData("haos_adminorgdetail", "save", "id",
            Collections.singletonList(map("number", "BR", "name", "Branch")));
        assertTrue(errors.isEmpty());
        assertEquals(2, orgs.query("id", null).length);
    }
}
