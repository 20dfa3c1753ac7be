/*
 * Tests basicOutIntHandle, which pushes base-data keys of an outbound relation according to the
 * relation's integration type: service flow, data copy trigger, external API or open API. Each
 * test clears the in-memory store, the recorded micro-service calls and the registered plug-ins.
 * It then builds two source systems, DOWN and UP, whose primary keys form the pushed key list,
 * with DOWN as the relation's target. Micro-service calls are checked through
 * MSServiceHelper.getCalls, and the open-API case captures real HTTP requests on a local server.
 */
package kd.hdtc.hrdi.business.domain.adaptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend;

/** Pushing base-data changes downstream over an outbound relation, by its integration type. */
class BasicCommonIntDomainServiceTest {
    /**
     * JUnit builds a new instance for each test, so the service is looked up again for each one.
     */
    private final IBasicCommonIntDomainService service = ServiceFactory.getService(IBasicCommonIntDomainService.class);
    private DynamicObject sys;
    private DynamicObject source;
    private List<String> keys;

    @BeforeEach
    void reset() {
        // The clears run before any fixture is created, so rows, recorded calls and plug-ins from
        // an earlier test cannot leak into this one.
        MemoryStore.reset();
        MSServiceHelper.clear();
        HRPlugInProxyFactory.clear();
        MonitorFixtures.iscUp();
        sys = MonitorFixtures.sourceSys("DOWN");
        source = MonitorFixtures.intSource("hrdi_sourcesys");
        // Key order is DOWN then UP, and the row order asserted for the external API (DOWN, UP)
        // relies on it.
        keys = Arrays.asList(String.valueOf(sys.getPkValue()), String.valueOf(MonitorFixtures.sourceSys("UP").getPkValue()));
    }

    /** The relation's scheme is a row of the entity its type names (none when withScheme is false). */
    private String push(String intType, boolean withScheme, String operation) {
        // The scheme number is the type plus "_1", e.g. "isc_service_flow_1", which the
        // service-flow call must carry as its first argument.
        DynamicObject scheme = withScheme ? MonitorFixtures.scheme(intType, intType + "_1") : null;
        return service.basicOutIntHandle(MonitorFixtures.outRelation(source, sys, intType, scheme), "hrdi_sourcesys", keys, operation);
    }

    private static Object[] args(int call) {
        // Element 2 of a recorded call is its argument array. Calls are not cleared between
        // pushes, so the index counts every call made earlier in the same test.
        return (Object[]) MSServiceHelper.getCalls().get(call)[2];
    }

    @Test
    void changesGoToFlowCopyTriggerExternalApiAndOpenApi() throws Exception {
        // An empty string is the success result of a push.
        assertEquals("", push("isc_service_flow", true, "save"));
        assertEquals(Arrays.asList("isc_service_flow_1", Arrays.asList("hrdi_sourcesys", "save", keys)), Arrays.asList(args(0)));

        assertEquals("", push("isc_data_copy_trigger", true, "save"));
        // The data copy trigger gets a map from "id" to the keys joined in brackets, e.g. keys 11
        // and 12 give "[11,12]".
        assertEquals(Collections.singletonMap("id", "[" + String.join(",", keys) + "]"), args(1)[1]);

        assertEquals("", push("isc_apic_for_external_api", true, "save"));
        // The external-API payload is the entity, the operation, the unique field "number", and
        // then one row per key.
        Object[] api = (Object[]) args(2)[1];
        assertEquals(Arrays.asList("hrdi_sourcesys", "save", "number"), Arrays.asList(api).subList(0, 3));
        List<String> numbers = new ArrayList<>();
        for (Object row : (List<?>) api[3]) {
            numbers.add((String) ((Map<?, ?>) row).get("number"));
        }
        assertEquals(Arrays.asList("DOWN", "UP"), numbers);
        // The plug-in is registered under the interface name and keeps only the second row, so the
        // next push (call 3) carries one row instead of two.
        HRPlugInProxyFactory.register("kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend",
            (IBaseDataBeforeInvokeApiExtend) a -> a.setDataList(a.getDataList().subList(1, 2)));
        push("isc_apic_for_external_api", true, "save");
        assertEquals(1, ((List<?>) ((Object[]) args(3)[1])[3]).size());

        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler records "URI body" for each
        // request, answers a path ending in /login with token T1 and any other path with an
        // errorMsg.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                buf.write(b);
            }
            bodies.add(ex.getRequestURI() + " " + new String(buf.toByteArray(), StandardCharsets.UTF_8));
            byte[] out = (ex.getRequestURI().getPath().endsWith("/login") ? "{\"access_token\":\"T1\"}"
                    : "{\"data\":{\"result\":{\"errorMsg\":\"UP exists\"}}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            DynamicObject link = MonitorFixtures.save("hrdi_apilinkconfig", "number", "L1", "server_ip", "127.0.0.1",
                    "server_port", String.valueOf(server.getAddress().getPort()), "web_app", "/ierp", "appid", "app");
            // The link config is attached to DOWN and saved, so the stored target system carries
            // the local server's address and port.
            sys.set("apilinkconfig", link);
            new HRBaseServiceHelper("hrdi_sourcesys").save(new DynamicObject[]{sys});
            // The errorMsg in the sync response becomes the push result.
            assertEquals("UP exists", push("open_apiservice", true, "save"));
        } finally {
            // Stopping in finally releases the port even when the assertion above fails.
            server.stop(0);
        }
        // Two requests are expected, login and then sync, and the sync must pass the token from
        // the login as a query parameter.
        assertEquals(2, bodies.size());
        assertTrue(bodies.get(1).startsWith("/ierp/kapi/v2/hrdi/hrdi_basedata/sync?access_token=T1 "), bodies.get(1));
        // The recorded string is the URI, a space, then the body, so the JSON starts after the
        // first space.
        JSONObject body = JSON.parseObject(bodies.get(1).substring(bodies.get(1).indexOf(' ') + 1));
        assertEquals("number", body.getString("uniqueField"));
        // Both rows are sent, although the plug-in that cut the external-API push to one row is
        // still registered.
        assertEquals(2, body.getJSONArray("data").size());
    }

    @Test
    void deletesSendIdsAndMissingConfigurationSendsNothing() {
        assertEquals("", push("isc_apic_for_external_api", true, "delete"));
        Object[] api = (Object[]) args(0)[1];
        // A delete sends ids, not numbers: the first row is just the map from "id" to DOWN's key.
        assertEquals(Collections.singletonMap("id", keys.get(0)), ((List<?>) api[3]).get(0));

        // Without a scheme nothing is called, so the call count stays at the one delete call
        // above.
        assertEquals("", push("isc_service_flow", false, "save"));
        assertEquals(1, MSServiceHelper.getCalls().size());
        // DOWN has no link config in this test, so the open-API push returns a non-empty message
        // instead of calling out.
        String noLink = push("open_apiservice", true, "save");
        assertTrue(noLink.length() > 0);
    }
}
