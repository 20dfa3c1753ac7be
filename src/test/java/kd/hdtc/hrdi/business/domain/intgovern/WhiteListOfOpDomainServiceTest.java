/*
 * Checks that the operation whitelist contains only enabled hrdi_whitelistop rows and is an empty
 * array, not null, when there are none.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;

class WhiteListOfOpDomainServiceTest {
    private final IWhiteListOfOpDomainService service = ServiceFactory.getService(IWhiteListOfOpDomainService.class);

    @BeforeEach
    void reset() {
        // An empty store is needed for the first assertion, which expects no whitelist rows at
        // all.
        MemoryStore.reset();
    }

    @Test
    void onlyEnabledOperationsAreWhitelisted() {
        // Reading length on the result requires an empty array rather than null when nothing is
        // stored.
        assertEquals(0, service.getAllWhiteListOp().length);
        MappingFixtures.save("hrdi_whitelistop", "number", "audit", "optype", "audit", "enable", "1");
        // A disabled row, which must not appear in the result.
        MappingFixtures.save("hrdi_whitelistop", "number", "delete", "optype", "delete", "enable", "0");

        DynamicObject[] ops = service.getAllWhiteListOp();
        assertEquals(1, ops.length);
        assertEquals("audit", ops[0].getString("optype"));
    }
}
