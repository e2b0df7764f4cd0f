/*
 * Exercises RestCommunicator and HttpCommunicator against one LocalHttpServer. Its handler
 * switches on method plus path, so each path maps to one scripted behaviour: echoes, a Location
 * header, empty bodies, a slow answer, error statuses, a CSRF token endpoint and a gzip-aware
 * upload. Both communicators are used through subclasses with an empty authenticate, and init()
 * sets host and port and then calls init before any request. The tests check typed and string
 * requests, Basic credentials, how status codes map to exceptions, a single CSRF retry, request
 * compression above a size threshold, and the connection status after a failure.
 */
package com.miverio.symphony.dal.communicator;

import static com.miverio.symphony.dal.communicator.LocalHttpServer.respond;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.common.error.NotModifiedException;
import com.miverio.symphony.api.dal.dto.control.ConnectionState;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.error.CommandFailureException;
import com.miverio.symphony.api.dal.error.ResourceNotReachableException;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.security.auth.login.FailedLoginException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class RestCommunicatorTest {

    /**
     * authenticate is overridden with an empty body, so no login exchange is scripted on the
     * server.
     */
    static class TestRestCommunicator extends RestCommunicator {
        @Override
        protected void authenticate() {
        }
    }

    static class TestHttpCommunicator extends HttpCommunicator {
        @Override
        protected void authenticate() {
        }
    }

    /**
     * Counts token requests. Each GET /base/token hands out the next value, so the first fetch
     * gives token-1 and a second fetch gives token-2.
     */
    private final AtomicInteger tokens = new AtomicInteger();
    private LocalHttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new LocalHttpServer((request, exchange) -> {
            String json = "application/json";
            switch (request.method + " " + request.uri) {
                case "GET /property":
                    respond(exchange, 200, json, "{\"property\":\"Volume\",\"value\":40,\"deviceId\":\"d1\"}");
                    break;
                case "GET /quoted":
                    respond(exchange, 200, json, "\"OK\"");
                    break;
                case "POST /items":
                case "PATCH /items/1":
                    // POST and PATCH echo the request body back, so the tests can compare it with
                    // what they sent.
                    respond(exchange, 200, json, request.body());
                    break;
                case "PUT /items/1":
                    // PUT answers 201 with a Location header and no body. doPut is expected to
                    // return only the path of that location, /items/1.
                    exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.port() + "/items/1?version=2");
                    respond(exchange, 201, json, null);
                    break;
                case "DELETE /items/1":
                case "GET /nocontent":
                    respond(exchange, 204, json, null);
                    break;
                case "GET /slow":
                    try {
                        // Sleeps for 2000 ms, which is longer than the 500 ms timeout set later,
                        // so that call must time out.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    respond(exchange, 200, "text/plain", "late");
                    break;
                case "GET /unauthorized":
                    respond(exchange, 401, "text/plain", "who are you");
                    break;
                case "GET /bad":
                    respond(exchange, 400, "text/plain", "bad request");
                    break;
                case "GET /notmodified":
                    respond(exchange, 304, json, null);
                    break;
                case "GET /base/token":
                    exchange.getResponseHeaders().set("X-CSRF-TOKEN", "token-" + tokens.incrementAndGet());
                    respond(exchange, 200, "text/plain", "");
                    break;
                case "POST /base/protected":
                    // Only token-2 is accepted. A POST carrying token-1 gets 403 with a CSRF
                    // exception name in the body, and the test expects the client then to fetch a
                    // new token and post again.
                    if ("token-2".equals(request.headers.getFirst("X-CSRF-TOKEN"))) {
                        respond(exchange, 200, "text/plain", "accepted");
                    } else {
                        respond(exchange, 403, "text/plain", "org.springframework.security.web.csrf.InvalidCsrfTokenException");
                    }
                    break;
                case "POST /upload":
                    byte[] body = request.body;
                    if ("gzip".equals(request.headers.getFirst("Content-Encoding"))) {
                        // The body is decompressed only when the request declares gzip, then
                        // echoed as plain text, so the test sees the same string either way.
                        body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                    }
                    respond(exchange, 200, "text/plain", new String(body));
                    break;
                default:
                    // Any unscripted path, such as /missing, gets 500 with the body boom.
                    respond(exchange, 500, "text/plain", "boom");
            }
        });
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    private <T extends HttpCommunicator> T init(T communicator) throws Exception {
        communicator.setHost("127.0.0.1");
        communicator.setPort(server.port());
        communicator.init();
        return communicator;
    }

    @Test
    void typedRequestsWithBasicCredentials() throws Exception {
        TestRestCommunicator rest = new TestRestCommunicator();
        rest.setLogin("admin");
        rest.setPassword("secret");
        init(rest);

        ControllableProperty property = rest.doGet("property", ControllableProperty.class);
        assertEquals("Volume", property.getProperty());
        assertEquals(40, property.getValue());
        // Basic credentials are the base64 form of login, a colon, then password, here
        // admin:secret.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes()),
                server.requests.get(0).headers.getFirst("Authorization"));

        // The quoted JSON string is expected back without its quotes. The HTTP communicator test
        // below gets the raw text instead.
        assertEquals("OK", rest.doGet("quoted"));
        ControllableProperty posted = rest.doPost("items", new ControllableProperty("Power", 1, "d1"), ControllableProperty.class);
        assertEquals("Power", posted.getProperty());
        assertEquals("/items/1", rest.doPut("items/1", "{}"));
        assertEquals("{\"a\":1}", rest.doPatch("items/1", "{\"a\":1}"));
        // doDelete returns nothing, so the recorded method is the only check that the request went
        // out.
        rest.doDelete("items/1");
        assertEquals("DELETE", server.requests.get(server.requests.size() - 1).method);
    }

    @Test
    void errorStatusesBecomeExceptions() throws Exception {
        TestRestCommunicator rest = init(new TestRestCommunicator());

        // 401 maps to FailedLoginException, 500 to CommandFailureException carrying the status and
        // body, and 304 to NotModifiedException.
        assertThrows(FailedLoginException.class, () -> rest.doGet("unauthorized"));
        CommandFailureException failure = assertThrows(CommandFailureException.class, () -> rest.doGet("missing"));
        assertEquals(500, failure.getStatusCode());
        assertEquals("boom", failure.getResponse());
        assertThrows(NotModifiedException.class, () -> rest.doGet("notmodified"));

        int closedPort;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestRestCommunicator unreachable = new TestRestCommunicator();
        unreachable.setHost("127.0.0.1");
        unreachable.setPort(closedPort);
        unreachable.init();
        assertThrows(ResourceNotReachableException.class, () -> unreachable.doGet("property"));
    }

    @Test
    void forbiddenByCsrfIsRetriedOnceWithANewToken() throws Exception {
        TestRestCommunicator rest = new TestRestCommunicator();
        rest.setBaseUri("base");
        rest.setCsrfTokenUri("token");
        rest.setEnableCsrfProtection(true);
        init(rest);

        assertEquals("accepted", rest.doPost("protected", "{}"));
        // Two POSTs reach /base/protected: the refused one with token-1 and the retried one with
        // token-2. baseUri prefixes both the token path and the request path.
        assertEquals(2, server.requests.stream().filter(r -> r.uri.equals("/base/protected")).count());
        assertEquals("token-2", server.requests.get(server.requests.size() - 1).headers.getFirst("X-CSRF-TOKEN"));
    }

    @Test
    void largeBodiesAreSentGzipCompressed() throws Exception {
        TestRestCommunicator rest = new TestRestCommunicator();
        rest.setEnableCompression(true);
        // With a 64-byte threshold, the 1000-character body is compressed and the five-character
        // one is not, even though both requests set Content-Encoding to gzip.
        rest.setCompressionMinSize(64);
        init(rest);
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Encoding", "gzip");
        String large = "x".repeat(1000);

        assertEquals(large, rest.doRequest("upload", HttpMethod.POST, headers, large, String.class).getBody());
        byte[] sent = server.requests.get(0).body;
        // A run of the same character compresses to well under 100 bytes, and 0x1f 0x8b are the
        // two bytes that open every gzip stream.
        assertTrue(sent.length < 100, "compressed to " + sent.length);
        assertArrayEquals(new byte[] {0x1f, (byte) 0x8b}, new byte[] {sent[0], sent[1]});

        assertEquals("small", rest.doRequest("upload", HttpMethod.POST, headers, "small", String.class).getBody());
        // For the small body, the Content-Encoding header is expected to be dropped, since that
        // body goes out uncompressed.
        assertNull(server.requests.get(1).headers.getFirst("Content-Encoding"));
    }

    @Test
    void httpCommunicatorGetPostAndFailedStatus() throws Exception {
        TestHttpCommunicator http = init(new TestHttpCommunicator());

        // HttpCommunicator returns the raw body text with its quotes, and an empty string for a
        // 204.
        assertEquals("\"OK\"", http.doGet("quoted"));
        assertEquals("{\"b\":2}", http.doPost("items", "{\"b\":2}"));
        assertEquals("", http.doGet("nocontent"));

        // with credentials the request still gives up after the configured timeout
        TestHttpCommunicator withLogin = new TestHttpCommunicator();
        withLogin.setLogin("admin");
        withLogin.setPassword("secret");
        withLogin.setTimeout(500);
        init(withLogin);
        assertThrows(SocketTimeoutException.class, () -> withLogin.doGet("slow"));

        assertThrows(FailedLoginException.class, () -> http.doGet("unauthorized"));
        // A 400 is expected as an exception whose message contains the status and the body. The
        // same exception object is stored as the last error, and the state becomes Failed.
        Exception badRequest = assertThrows(Exception.class, () -> http.doGet("bad"));
        assertTrue(badRequest.getMessage().contains("400 bad request"), badRequest.getMessage());
        ConnectionStatus status = http.getConnectionStatus();
        assertEquals(ConnectionState.Failed, status.getConnectionState());
        assertEquals(badRequest, status.getLastError());
    }
}
