/*
 * Starts a local HttpServer on a free loopback port before each test and stops it after. Its
 * handler answers every path with a body made of the request method and the X-Ask header, echoes
 * the path back in an X-Path header, and returns 404 only for /missing. Each test builds an f_2
 * through params, passes it to d_2.a and checks the a_2 it gets back against what the handler
 * sent, so the expected values can all be traced to the handler above.
 */
package leftovers;

import com.bytedance.sdk.openadsdk.h.e.a_2;
import com.bytedance.sdk.openadsdk.h.e.d_2;
import com.bytedance.sdk.openadsdk.h.e.f_2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdapterTest {
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; params reads it back through getAddress, so
        // requests always reach this test's own server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The body is built before sendResponseHeaders because its length must be given
                // there; it is never empty (at least the method and a space), so the response gets
                // a fixed length.
                byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Ask"))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Path", path);
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private f_2 params(int method, String path) {
        f_2 request = new f_2();
        // The assertions below pair method 1 with a POST body and method 0 with a GET body.
        request.a = method;
        request.b = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        request.e = new HashMap<>();
        request.e.put("X-Ask", "dice");
        return request;
    }

    @Test
    public void adapterReturnsStatusHeadersAndBody() throws Exception {
        a_2 reply = new d_2().a(params(1, "/page"));
        assertEquals(200, reply.a());
        assertTrue(reply.b());
        // The expectations: a header sent as X-Path is found when asked for in lower case, and an
        // absent header yields the second argument.
        assertEquals("/page", reply.a("x-path", "none"));
        assertEquals("none", reply.a("X-Other", "none"));
        assertEquals("POST dice", new String(reply.d().readAllBytes(), StandardCharsets.UTF_8));

        // A 404 reply still carries a readable body; b() is expected true for the 200 above and
        // false here.
        reply = new d_2().a(params(0, "/missing"));
        assertEquals(404, reply.a());
        assertFalse(reply.b());
        assertEquals("GET dice", new String(reply.d().readAllBytes(), StandardCharsets.UTF_8));
    }
}
