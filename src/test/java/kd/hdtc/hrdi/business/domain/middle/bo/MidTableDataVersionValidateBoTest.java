/*
 * Checks which incoming mid-table rows MidTableDataVersionValidateBo treats as the latest version.
 * Each row is compared with rows already stored for the same source key and source system, using
 * their modify date and integration status. A base config switch turns the check off.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.MidTableFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableDataVersionValidateBoTest {
    private static final String MID = "hrdi_0contract";
    private final HRBaseServiceHelper mid = new HRBaseServiceHelper(MID);

    @BeforeEach
    void deploy() {
        MemoryStore.reset();
        MidTableFixtures.deploy("tmid_contract", MID);
        // Stored state: k1 from SAP at second 100 with status "2", and k2 from SAP at second 100
        // with status "1". Per the test, only k1's row counts as a successful earlier sync.
        mid.save(new DynamicObject[]{row("k1", "SAP", 100, "2"), row("k2", "SAP", 100, "1")});
    }

    @AfterEach
    void undeploy() {
        MidTableFixtures.undeploy(MID);
    }

    @Test
    void onlyRowsNewerThanTheLastSuccessfulOnePass() {
        DynamicObject older = row("k1", "SAP", 50, "0");
        DynamicObject newer = row("k1", "SAP", 150, "0");
        DynamicObject otherSource = row("k1", "HR", 50, "0");
        DynamicObject neverSynced = row("k2", "SAP", 50, "0");

        Map<DynamicObject, Boolean> result = new MidTableDataVersionValidateBo(
                Arrays.asList(older, newer, otherSource, neverSynced)).getValidateResult();

        // older (second 50) predates k1's stored row at 100, so it fails. newer at 150 passes. The
        // HR row has no stored match for its source system. k2's stored row has status "1", so it
        // sets no bar.
        assertFalse(result.get(older));
        assertTrue(result.get(newer) && result.get(otherSource) && result.get(neverSynced));

        // With is.save.midtable.data set to "0", the same older row passes.
        ServiceFactory.getService(IHRDIBaseConfigDomainService.class).updateBaseConfigValue("is.save.midtable.data", "0");
        assertTrue(new MidTableDataVersionValidateBo(Collections.singletonList(older)).isLastVersion(older));
    }

    private DynamicObject row(String key, String sys, long time, String status) {
        DynamicObject o = mid.generateEmptyDynamicObject();
        o.set("hrdisourcesyskey", key);
        o.set("hrdisourcesys", sys);
        // time is given in seconds; multiplying by 1000 gives the milliseconds that Date expects.
        o.set("hrdimodifydate", new Date(time * 1000));
        o.set("hrdiintstatus", status);
        return o;
    }
}
