/*
 * Binds an HttpServer to a free loopback port and routes every path through one context, so each
 * test chooses its answers by inspecting the recorded Request. Each exchange's body is read in
 * full and recorded before the handler runs, and the try-with-resources block closes the exchange
 * afterwards even if the handler throws. respond is the shared way to answer, where a null body
 * means headers only.
 */
package com.miverio.symphony.dal.communicator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP server on 127.0.0.1 whose answers the test gives, recording every request it gets.
 */
class LocalHttpServer implements AutoCloseable {

    /** One request as the server received it */
    static class Request {
        final String method;
        final String uri;
        final com.sun.net.httpserver.Headers headers;
        final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
        }

        String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    interface Handler {
        void handle(Request request, HttpExchange exchange) throws IOException;
    }

    /**
     * A copy-on-write list lets test threads read it while server threads append, and it keeps
     * arrival order.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    LocalHttpServer(Handler handler) throws IOException {
        // Port 0 lets the system pick a free port, which is read back through port(). A backlog of
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (HttpExchange ex = exchange) {
                Request request = new Request(ex, ex.getRequestBody().readAllBytes());
                requests.add(request);
                handler.handle(request, ex);
            }
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        if (body == null) {
            // A length of -1 tells HttpServer that no body follows, which suits the 204 and 304
            // answers the tests send.
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The declared length is the UTF-8 byte count, not the character count, so non-ASCII text
        // is not cut short.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
