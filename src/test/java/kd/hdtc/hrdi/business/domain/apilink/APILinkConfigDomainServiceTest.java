/*
 * Checks that the link test call sets each link config's state from a real HTTP exchange. A local
 * HttpServer on a free port answers paths ending in "/login" with a token, answers other paths
 * with a status body, and returns 500 for anything under "/down". It records each request path in
 * order. Two link rows point at the server, one under "/ierp" and one under "/down", so test()
 * should return "success" and state "1" for the first, and an error mentioning 500 and state "2"
 * for the second.
 */
package kd.hdtc.hrdi.business.domain.apilink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class APILinkConfigDomainServiceTest {
    private final IAPILinkConfigDomainService service = ServiceFactory.getService(IAPILinkConfigDomainService.class);
    private final HRBaseServiceHelper links = new HRBaseServiceHelper("hrdi_apilinkconfig");
    private final List<String> paths = new ArrayList<>();
    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        MemoryStore.reset();
        // Port 0 lets the system pick a free port; link() reads it back through getAddress to
        // store in the config row.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            // Only login paths get the access token body; every other path gets a plain status
            // body.
            byte[] body = (path.endsWith("/login") ? "{\"data\":{\"access_token\":\"t1\"}}" : "{\"status\":true}").getBytes(StandardCharsets.UTF_8);
            // Any path starting with "/down", including its login, is answered with 500.
            exchange.sendResponseHeaders(path.startsWith("/down") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        // Stopping with delay 0 frees the port at once between tests.
        server.stop(0);
    }

    @Test
    void linkStateFollowsTheTestCall() {
        long ok = link("L1", "/ierp");
        long down = link("L2", "/down");

        assertEquals("success", service.test(ok));
        assertEquals("1", links.queryOne(ok).getString("state"));
        // Index 0 is the login request, so index 1 is the sync call, built as web_app followed by
        // the sync API path.
        assertEquals("/ierp/kapi/v2/hrdi/hrdi_basedata/sync", paths.get(1));
        // The stored app secret is still the plain value saved by link() after the test call.
        assertEquals("secret", links.queryOne(ok).getString("appsecret"));

        // The "/down" link fails with the 500 status in its message and is marked with state "2".
        assertTrue(service.test(down).contains("500"));
        assertEquals("2", links.queryOne(down).getString("state"));
        // queryAll returns both saved links, whatever their state.
        assertEquals(2, service.queryAll().length);
    }

    /**
     * Saves a link config aimed at the local server under the given web app path and returns its
     * generated id.
     */
    private long link(String number, String webApp) {
        DynamicObject o = links.generateEmptyDynamicObject();
        o.set("number", number);
        o.set("server_ip", "127.0.0.1");
        o.set("server_port", String.valueOf(server.getAddress().getPort()));
        o.set("web_app", webApp);
        o.set("appid", "app");
        o.set("appsecret", "secret");
        o.set("user", "13800000000");
        links.save(new DynamicObject[]{o});
        return o.getLong("id");
    }
}
