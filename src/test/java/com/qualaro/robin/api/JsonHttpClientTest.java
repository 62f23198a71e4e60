/*
 * Tests the synchronous JsonHttpClient against a small JDK HttpServer on a loopback port chosen at
 * start. The server echoes the X-Token request header back as JSON, redirects /moved to that echo
 * path and answers /missing with 404. One test can therefore cover sent headers, redirects and the
 * not-found case.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("X-Token");
            byte[] body = ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.createContext("/moved", exchange -> {
            // base is filled in after start, but this handler reads it only when a request
            // arrives, so Location carries the bound port.
            exchange.getResponseHeaders().add("Location", base + "/json");
            // A length of -1 tells the server there is no response body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void getSendsHeadersAndFollowsRedirectsWithThem() throws Exception {
        JSONObject headers = new JSONObject().put("X-Token", "abc");
        assertEquals("abc", JsonHttpClient.fetchJsonWithHeaders(base + "/json", headers).getString("token"));
        // This passes only if the header is sent again on the redirected request, because the echo
        // reads it from the final request.
        assertEquals("abc", JsonHttpClient.fetchJsonWithHeaders(base + "/moved", headers).getString("token"));
        // A 404 makes fetchJson return null instead of throwing.
        assertNull(JsonHttpClient.fetchJson(base + "/missing"));
    }
}
