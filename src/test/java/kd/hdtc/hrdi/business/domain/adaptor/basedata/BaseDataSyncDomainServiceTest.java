package kd.hdtc.hrdi.business.domain.adaptor.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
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
    private final HRBaseServiceHelper types = new HRBaseServiceHelper("hbss_credentialstype");

    private static Map<String, Object> map(Object... fieldValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            map.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return map;
    }

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void rowsAreSavedByTheirNumberAndInvalidOnesReported() {
        Map<String, String> errors = service.syncBaseData("hbss_credentialstype", "save", null, Arrays.asList(
            map("number", "ID", "name", "Identity card", "enable", "1"), map("number", "PP")));

        DynamicObject[] stored = types.query("id,number,name", null);
        assertEquals(1, stored.length);
        assertEquals(1, errors.size());
        assertTrue(errors.values().iterator().next().contains("name"));

        errors = service.syncBaseData("hbss_credentialstype", "save", "number",
            Collections.singletonList(map("number", "ID", "name", "ID card")));
        assertTrue(errors.isEmpty());
        DynamicObject after = types.queryOne("id,name", stored[0].getPkValue());
        assertEquals("ID card", after.getString("name"));
    }
}
