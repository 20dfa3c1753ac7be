/*
 * Tests which relation rows QueryApiRelEntryEntityBo removes along with a selected one. Another
 * row goes too when its left entity is the right entity of a row being removed, whatever order the
 * rows were entered in.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.domain.queryapi.QueryApiFixture;

class QueryApiRelEntryEntityBoTest {

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    /**
     * Only the two entity objects are set; no field names are given.
     */
    private void relate(DynamicObjectCollection rows, DynamicObject left, DynamicObject right) {
        DynamicObject row = rows.addNew();
        row.set("leftentityobj", left);
        row.set("rightentityobj", right);
    }

    @Test
    void deletingARelationAlsoDeletesTheRelationsBelowIt() {
        DynamicObject cfg = QueryApiFixture.config("rel");
        DynamicObject main = cfg.getDynamicObject("mainentityobj");
        DynamicObject dept = QueryApiFixture.entityObject("qt_dept", "Department");
        DynamicObject tag = QueryApiFixture.entityObject("qt_tag", "Tag");
        DynamicObject user = QueryApiFixture.entityObject("bos_user", "User");
        DynamicObjectCollection rows = cfg.getDynamicObjectCollection("relentryentity");
        // Drops the fixture's own relation, so the four rows below are rows 0 to 3.
        rows.clear();
        // the lower relation is entered before the one that links its left entity to the main entity
        relate(rows, dept, tag);
        relate(rows, main, dept);
        relate(rows, main, user);
        relate(rows, tag, user);

        QueryApiRelEntryEntityBo bo = new QueryApiRelEntryEntityBo(rows, main);
        // Removing row 1 (main to dept) also removes row 0 (dept to tag) and then row 3 (tag to
        // user). Row 2 (main to user) survives because user is not the left entity of row 3. The
        // indexes come back in ascending order.
        assertEquals("[0, 1, 3]", Arrays.toString(bo.getDeleteEntryRows(new int[]{1})));
        assertEquals("[2]", Arrays.toString(bo.getDeleteEntryRows(new int[]{2})));
        assertEquals("[0, 3]", Arrays.toString(bo.getDeleteEntryRows(new int[]{0})));
    }
}
