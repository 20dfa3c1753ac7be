/*
 * Tests the OpenAPI client against a real JDK HTTP server on the loopback address. doPost must
 * first log in with the link config's credentials to get a token. It then posts the payload to the
 * sync endpoint with that token as a query parameter. The server records each request's URI and
 * body in arrival order, so the test can inspect both calls. A fresh server on a free port is
 * started before each test and stopped after it.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class OpenAPIDomainServiceTest {
    private final IOpenAPIDomainService openApi = ServiceFactory.getService(IOpenAPIDomainService.class);
    /**
     * Filled by answer on the server's threads, one entry per handled request, each in the form
     * "<uri> <body>".
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @BeforeEach
    void setUp() throws Exception {
        MemoryStore.reset();
        // Port 0 lets the system pick a free port; the test reads it back through getAddress so
        // the link config points at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ierp/login", ex -> answer(ex, "{\"access_token\":\"tok-1\"}"));
        // The sync endpoint replies with an empty errorMsg, which the test expects doPost to
        // return as its response string.
        server.createContext("/ierp/kapi/v2/hrdi/hrdi_basedata/sync", ex -> answer(ex, "{\"data\":{\"result\":{\"errorMsg\":\"\"}}}"));
        server.start();
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
    }

    /**
     * Reads the whole request body before replying, records it, then sends the given body with
     * status 200 and its exact byte length.
     */
    private void answer(HttpExchange ex, String body) throws java.io.IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            // read returns -1 at end of stream, so the loop ends on the first count that is not
            // positive.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            requests.add(ex.getRequestURI() + " " + new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The IP, port and web app give the base URL; appid, appsecret, account and user are the
     * values the login body must carry.
     */
    private DynamicObject link(int port) {
        return save("hrdi_apilinkconfig", "number", "L1", "server_ip", "127.0.0.1",
            "server_port", String.valueOf(port), "web_app", "/ierp", "appid", "app1", "appsecret", "s3cret",
            "account", "dc1", "user", "13800000000");
    }

    @Test
    void logsInThenPostsTheDataWithTheToken() {
        Map<String, Object> data = new HashMap<>();
        data.put("entityNumber", "hrpi_person");
        data.put("opType", "save");
        data.put("data", Collections.singletonList(Collections.singletonMap("number", "P1")));

        DynamicObject link = link(server.getAddress().getPort());
        String resp = openApi.doPost(link, data);

        assertEquals("", JSON.parseObject(resp).getJSONObject("data").getJSONObject("result").getString("errorMsg"));
        // The first recorded request is the login, and the text after the first space is its JSON
        // body; the four credentials must sit under the keys shown.
        Map<?, ?> login = JSON.parseObject(requests.get(0).substring(requests.get(0).indexOf(' ') + 1));
        assertEquals(Arrays.asList("app1", "s3cret", "dc1", "13800000000"), Arrays.asList(login.get("appId"),
            login.get("appsecuret"), login.get("accountId"), login.get("targetdatacenteruser")));
        // The second request passes tok-1 from the login reply as access_token, and its body is
        // exactly the fastjson serialization of data.
        assertEquals("/ierp/kapi/v2/hrdi/hrdi_basedata/sync?access_token=tok-1 " + JSON.toJSONString(data), requests.get(1));

        // With the login context gone the server answers 404, so doPost must throw before reaching
        // the sync call, and requests keeps only the two earlier entries.
        server.removeContext("/ierp/login");
        assertThrows(RuntimeException.class, () -> openApi.doPost(link, data));
        assertEquals(2, requests.size());
    }
}
