package kd.hdtc.hrdi.business.application.external.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class OpenApiEntityServiceTest {
    private final IOpenApiEntityService service = ServiceFactory.getService(IOpenApiEntityService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    private DynamicObject api(String number) {
        DynamicObject api = service.generateEmptyDynamicObject();
        api.set("number", number);
        api.set("urlformat", "/v2/hrdi/" + number);
        api.set("appid_id", "33ZTSDV7P6VX");
        DynamicObject body = service.generateEmptyEntryDynamicObject("bodyentryentity");
        body.set("paramname", "data");
        api.getDynamicObjectCollection("bodyentryentity").add(body);
        return api;
    }

    private static DynamicObject load(String number) {
        return BusinessDataServiceHelper.loadSingle("openapi_scriptapi", "number,appid,bodyentryentity.paramname",
            new QFilter[] {new QFilter("number", "=", number)});
    }

    @Test
    void publishesAndWithdrawsScriptApis() {
        assertTrue(service.opSave(Arrays.asList(api("q1/query"), api("m1/save"))));

        DynamicObject saved = load("q1/query");
        assertEquals("HR data integration", saved.getString("appid.name"));
        assertEquals("data", saved.getDynamicObjectCollection("bodyentryentity").get(0).getString("paramname"));

        service.deleteByNumberSet(new HashSet<>(Collections.singletonList("q1/query")));
        assertNull(load("q1/query"));
        assertEquals("m1/save", load("m1/save").getString("number"));
    }
}
