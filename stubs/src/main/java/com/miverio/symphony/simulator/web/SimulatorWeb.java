package com.miverio.symphony.simulator.web;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.control.call.CallStatus;
import com.miverio.symphony.api.dal.dto.control.call.DialDevice;
import com.miverio.symphony.api.dal.dto.control.call.MuteStatus;
import com.miverio.symphony.api.dal.dto.control.call.PopupMessage;
import com.miverio.symphony.api.dal.dto.monitor.ExtendedStatistics;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not part of the product: a plain working replacement of the device simulator web API that SIMCodec
 * and SIMAggregatorClient call, plus an SNMP agent ({@link SnmpAgent}) for BaseDevice. It listens on 127.0.0.1
 * only and keeps the state of one codec and of the aggregated devices read from simulator-data.json.
 * <p>
 * Start: {@code java -jar stubs/target/simulator-web.jar HTTP_PORT SNMP_PORT}
 */
public class SimulatorWeb {

    private static final String CODEC = "/symphony-dal-simulator-web/api/codec/";
    private static final String AGGREGATOR = "/symphony-dal-simulator-web/api/aggregator/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final SnmpAgent snmpAgent;

    /* codec state */
    private final AtomicInteger callCounter = new AtomicInteger();
    private final Map<String, CallStatus.CallStatusState> calls = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile String lastCallId;
    private volatile MuteStatus muteStatus = MuteStatus.Unmuted;
    private volatile String lastMessage;
    private final Map<String, String> codecProperties = Collections.synchronizedMap(new LinkedHashMap<>());

    /* aggregator state */
    private final Map<String, ObjectNode> devices = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int snmpPort = args.length > 1 ? Integer.parseInt(args[1]) : 1161;
        SimulatorWeb simulator = start(httpPort, snmpPort);
        System.out.println("Simulator web stand-in: HTTP on 127.0.0.1:" + simulator.getHttpPort() + ", SNMP on 127.0.0.1:" + snmpPort);
    }

    /**
     * Starts the HTTP API and the SNMP agent on 127.0.0.1
     *
     * @param httpPort HTTP port, 0 for any free one
     * @param snmpPort UDP port of the SNMP agent
     * @return the running stand-in
     * @throws IOException if a port cannot be opened
     */
    public static SimulatorWeb start(int httpPort, int snmpPort) throws IOException {
        return new SimulatorWeb(httpPort, snmpPort);
    }

    private SimulatorWeb(int httpPort, int snmpPort) throws IOException {
        JsonNode data;
        try (InputStream in = SimulatorWeb.class.getResourceAsStream("/simulator-data.json")) {
            data = mapper.readTree(in);
        }
        for (JsonNode device : data.get("devices")) {
            devices.put(device.get("deviceId").asText(), (ObjectNode) device);
        }
        snmpAgent = new SnmpAgent(snmpPort, mapper.convertValue(data.get("snmp"), new TypeReference<Map<String, String>>() {
        }));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.createContext(CODEC, exchange -> handle(exchange, this::codec));
        server.createContext(AGGREGATOR, exchange -> handle(exchange, this::aggregator));
        server.start();
    }

    public int getHttpPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        snmpAgent.close();
    }

    private interface Route {
        Object answer(String method, String path, String query, String body) throws Exception;
    }

    /** Marks a request for something that does not exist */
    private static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    private void handle(HttpExchange exchange, Route route) throws IOException {
        long start = System.nanoTime();
        try (HttpExchange ex = exchange) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            path = path.substring(path.indexOf("/api/") + 5);
            Object answer;
            int status = 200;
            try {
                answer = route.answer(ex.getRequestMethod(), path, ex.getRequestURI().getQuery(), body);
                if (answer instanceof Latency) {
                    answer = Math.max(1, (System.nanoTime() - start) / 1_000_000L);
                }
            } catch (NotFound e) {
                status = 404;
                answer = Collections.singletonMap("error", e.getMessage());
            } catch (Exception e) {
                status = 400;
                answer = Collections.singletonMap("error", String.valueOf(e.getMessage()));
            }
            if (answer == null) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : mapper.writeValueAsBytes(answer);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Answer of a ping: replaced by the time spent on the request, in ms */
    private static final class Latency {
    }

    private Object codec(String method, String path, String query, String body) throws Exception {
        switch (method + " " + path) {
            case "GET codec/ping":
                return new Latency();
            case "GET codec/statistics":
                ExtendedStatistics statistics = new ExtendedStatistics();
                Map<String, String> values = new LinkedHashMap<>(codecProperties);
                values.put("Mute Status", muteStatus.name());
                values.put("Active Calls", String.valueOf(calls.values().stream().filter(CallStatus.CallStatusState.Connected::equals).count()));
                values.put("Last Message", String.valueOf(lastMessage));
                statistics.setStatistics(values);
                return mapper.writerFor(new TypeReference<List<Statistics>>() {
                }).writeValueAsBytes(Collections.singletonList(statistics));
            case "POST codec/dial":
                DialDevice dialDevice = mapper.readValue(body, DialDevice.class);
                if (dialDevice.getDialString() == null || dialDevice.getDialString().isEmpty()) {
                    throw new IllegalArgumentException("dialString is required");
                }
                String callId = "call-" + callCounter.incrementAndGet();
                calls.put(callId, CallStatus.CallStatusState.Connected);
                lastCallId = callId;
                return callId;
            case "POST codec/hangup":
                String hangupId = body.trim().replace("\"", "");
                if (calls.replace(hangupId, CallStatus.CallStatusState.Disconnected) == null) {
                    throw new NotFound("No call " + hangupId);
                }
                return null;
            case "GET codec/callStatus":
                String statusId = query != null && query.startsWith("callId=") ? query.substring(7) : lastCallId;
                CallStatus callStatus = new CallStatus();
                callStatus.setCallId(statusId);
                CallStatus.CallStatusState state = statusId == null ? null : calls.get(statusId);
                callStatus.setCallStatusState(state == null ? CallStatus.CallStatusState.Disconnected : state);
                return callStatus;
            case "GET codec/muteStatus":
                return muteStatus;
            case "POST codec/message":
                lastMessage = mapper.readValue(body, PopupMessage.class).getMessage();
                return null;
            case "POST codec/mute":
                muteStatus = MuteStatus.Muted;
                return null;
            case "POST codec/unmute":
                muteStatus = MuteStatus.Unmuted;
                return null;
            case "POST codec/control":
                ControllableProperty property = mapper.readValue(body, ControllableProperty.class);
                codecProperties.put(property.getProperty(), String.valueOf(property.getValue()));
                return property;
            default:
                throw new NotFound(method + " " + path);
        }
    }

    private Object aggregator(String method, String path, String query, String body) throws Exception {
        synchronized (devices) {
            if ("GET".equals(method) && "aggregator/ping".equals(path)) {
                return new Latency();
            } else if ("GET".equals(method) && "aggregator/devices".equals(path)) {
                return devices.values();
            } else if ("POST".equals(method) && path.startsWith("aggregator/control/")) {
                String deviceId = path.substring("aggregator/control/".length());
                ObjectNode device = devices.get(deviceId);
                if (device == null) {
                    throw new NotFound("No device " + deviceId);
                }
                ControllableProperty property = mapper.readValue(body, ControllableProperty.class);
                ObjectNode statistics = device.has("statistics") ? (ObjectNode) device.get("statistics") : device.putObject("statistics");
                statistics.put(property.getProperty(), String.valueOf(property.getValue()));
                return null;
            }
            throw new NotFound(method + " " + path);
        }
    }
}
