/*
 * Drives admin org and position writes through their entity services and reads each result back
 * from the in-memory store. The single test runs in order: it adds orgs, moves one under a new
 * parent and disables one, then adds, changes and disables a position.
 */
package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/** HR master-data writes of admin orgs and positions, each through its own remote service method. */
class AdminOrgEntityServiceTest {
    private final IAdminOrgEntityService orgs = ServiceFactory.getService(IAdminOrgEntityService.class);
    private final IPositionEntityService positions = ServiceFactory.getService(IPositionEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * Builds a row with id, number, a derived name and one reference field; the field is "parent"
     * for orgs and "adminorg" for positions, and a null refId is set as null.
     */
    private static DynamicObject row(String entity, long id, String number, String ref, Long refId) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("id", id);
        o.set("number", number);
        o.set("name", "Name " + number);
        o.set(ref, refId);
        return o;
    }

    private static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    @Test
    void orgsAndPositionsAreAddedMovedChangedAndDisabled() {
        String org = "haos_adminorgdetail";
        // A and C are roots and B sits under A; new orgs come back enabled with "1".
        assertEquals(Boolean.TRUE, orgs.addNewAdminOrg(new ArrayList<>(Arrays.asList(row(org, 1, "A", "parent", null),
            row(org, 2, "B", "parent", 1L), row(org, 3, "C", "parent", null)))).get("success"));
        assertEquals("1", load(2, org).getString("enable"));
        // Only the parent is taken from the row: "ignored" is not written, so org 2 keeps number B
        // and now sits under C, id 3.
        orgs.changeParentAdminOrg(new ArrayList<>(Arrays.asList(row(org, 2, "ignored", "parent", 3L))));
        assertEquals("C", load(2, org).getString("parent.number"));
        assertEquals("B", load(2, org).getString("number"));
        // The extra arguments 0L and null are passed through as given, and org 1 ends disabled.
        orgs.disableAdminOrg(Arrays.asList(1L), 0L, null);
        assertEquals("0", load(1, org).getString("enable"));

        String pos = "hbpm_position_api";
        positions.addNewPosition(Arrays.asList(row(pos, 10, "P1", "adminorg", 2L)));
        assertEquals("1", load(10, pos).getString("enable"));
        // Unlike changeParentAdminOrg, changePosition does write the new number P1b.
        positions.changePosition(Arrays.asList(row(pos, 10, "P1b", "adminorg", 2L)));
        assertEquals("P1b", load(10, pos).getString("number"));
        positions.disablePosition(Arrays.asList(10L));
        assertEquals("0", load(10, pos).getString("enable"));
    }
}
