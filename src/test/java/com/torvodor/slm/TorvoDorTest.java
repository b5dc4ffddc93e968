/*
 * Tests three helpers of TorvoDor under Robolectric: Crypt round-trips, JSON lookups of keys that
 * are present and missing, and Connection requests against a local HTTP server that echoes back
 * what it received. The JSON and Connection tests also check that failures leave an error message
 * instead of throwing.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.torvodor.slm.libs.TorvoDor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TorvoDorTest {

    @Test
    public void cryptRoundTripsAndNeedsTheKey() {
        String secret = TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", "1234");
        assertNotEquals("1234", secret);
        assertEquals("1234", TorvoDor.Crypt.decrypt("CRYPT_KEY_PLACEHOLDER", secret));
        assertNotEquals("1234", TorvoDor.Crypt.decrypt("ANOTHER_KEY", secret));
        assertEquals("slm", TorvoDor.Crypt.decode(TorvoDor.Crypt.encode("slm")));
    }

    @Test
    public void jsonReadsArraysAndKeepsTheError() {
        TorvoDor.JSON json = new TorvoDor.JSON("{\"AppData\":[{\"AppID\":\"a1\"}]}");
        assertEquals("a1", json.getJSONArray("AppData").optJSONObject(0).optString("AppID"));
        // A missing key gives null instead of throwing, and the next line checks that the failure
        // is kept as an error message.
        assertNull(json.getJSONArray("GroupData"));
        assertFalse(json.getErrorMessage().isEmpty());
    }

    @Test
    public void connectionGetsAndPostsToAServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply echoes the method, raw query and body, so each assertion shows exactly
            // what the client sent.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
            // The context "/api" matches by prefix, so "/api/missing" also reaches this handler
            // and gets 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/api") ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            TorvoDor.Connection get = new TorvoDor.Connection(url + "/api");
            get.addParameter("a", "1");
            get.addParameter("b", "2 & c=é");
            get.connect();
            assertEquals(200, get.getStatusCode());
            // Parameters are percent-encoded as UTF-8 and joined with "&": a space becomes %20,
            // "&" and "=" are escaped, and "é" becomes %C3%A9. The body is empty, which leaves the
            // trailing space.
            assertEquals("GET a=1&b=2%20%26%20c%3D%C3%A9 ", get.getResponseString());

            TorvoDor.Connection post = new TorvoDor.Connection(url + "/api");
            post.setPostMethod();
            post.addParameter("name", "slm");
            post.connect();
            // For POST the parameters travel in the body, so the raw query is null.
            assertEquals("POST null name=slm", post.getResponseString());

            TorvoDor.Connection missing = new TorvoDor.Connection(url + "/api/missing");
            missing.connect();
            assertEquals(404, missing.getStatusCode());
            // After a 404 the response string is empty, even though the server sent a body.
            assertEquals("", missing.getResponseString());
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, nothing listens on the port. The connect fails with status
        // 0 and an error message instead of an exception.
        TorvoDor.Connection refused = new TorvoDor.Connection(url + "/api");
        refused.connect();
        assertEquals(0, refused.getStatusCode());
        assertFalse(refused.getErrorMessage().isEmpty());
    }
}
