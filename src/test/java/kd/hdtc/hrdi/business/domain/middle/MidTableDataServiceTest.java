/*
 * Saves rows into a deployed mid table through the generic data service and reads them back by id.
 * Each test deploys hrdi_0contract from tmid_contract beforehand and drops the deployed type from
 * the metadata cache afterwards.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableDataServiceTest {
    private final IMidTableDataService service = ServiceFactory.getService(IMidTableDataService.class);

    @BeforeEach
    void deploy() {
        MemoryStore.reset();
        // The mid table has to be deployed before its entity can create or store rows.
        MidTableFixtures.deploy("tmid_contract", MidTableDomainServiceTest.MID);
    }

    @AfterEach
    void undeploy() {
        // Drops the deployed type from the metadata cache so the next test deploys it again.
        MidTableFixtures.undeploy(MidTableDomainServiceTest.MID);
    }

    @Test
    void rowsOfAnyMidTableAreSavedAndReadById() {
        HRBaseServiceHelper mid = new HRBaseServiceHelper(MidTableDomainServiceTest.MID);
        DynamicObject a = mid.generateEmptyDynamicObject();
        a.set("billno", "C1");
        DynamicObject b = mid.generateEmptyDynamicObject();
        b.set("billno", "C2");
        service.save(MidTableDomainServiceTest.MID, new DynamicObject[]{a, b});

        // The id -1 matches nothing, so only b's row comes back.
        DynamicObject[] read = service.query(MidTableDomainServiceTest.MID, "billno", Arrays.asList(b.getLong("id"), -1L));
        assertEquals(1, read.length);
        assertEquals("C2", read[0].getString("billno"));
    }
}
