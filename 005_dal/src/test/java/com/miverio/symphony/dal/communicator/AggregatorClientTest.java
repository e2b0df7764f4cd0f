/*
 * Runs AggregatorClient against a LocalHttpServer that returns a fixed two-device JSON list for
 * any path ending in /devices, and an empty 200 for everything else. Each test builds its client
 * through client(), which takes the host as given, sets the port from the server and calls init
 * before any request. The tests check three things: how device JSON becomes AggregatedDevice
 * objects with typed controls, how a device-ID list narrows the result, and how a path after the
 * host prefixes both the statistics request and the control request recorded by the server.
 */
package com.miverio.symphony.dal.communicator;

import static com.miverio.symphony.dal.communicator.LocalHttpServer.respond;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AggregatorClientTest {

    private static final String DEVICES = "[{\"deviceId\":\"d1\",\"deviceType\":\"Lights\",\"deviceName\":\"Lights\","
            + "\"statistics\":{\"Power\":\"on\",\"Level\":\"7\",\"Scene A\":\"1\"},"
            + "\"dynamicStatistics\":{\"Dimmer\":\"42.5\"},"
            + "\"typeReferences\":{\"Scenes\":{\"@id\":\"Scenes\",\"type\":\"Preset\",\"options\":[0,1,2],\"labels\":[\"Off\",\"Dim\",\"On\"]}},"
            + "\"advancedControl\":{\"Power\":{\"type\":\"Toggle\",\"labels\":[\"Off\",\"On\"]},"
            + "\"Dimmer\":{\"type\":\"Slider\",\"options\":[0,100]},"
            + "\"Scene A\":{\"@ref\":\"Scenes\"},\"Scene B\":{\"@ref\":\"Scenes\"}},"
            + "\"control\":{\"Level\":\"Integer\"}},"
            + "{\"deviceId\":\"d2\",\"category\":\"Display\"}]";

    private LocalHttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new LocalHttpServer((request, exchange) -> {
            if (request.uri.endsWith("/devices")) {
                respond(exchange, 200, "application/json", DEVICES);
            } else {
                // Any other path, including the control POST, gets 200 with no body.
                respond(exchange, 200, "application/json", null);
            }
        });
    }

    @AfterEach
    void stopServer() {
        server.close();
    }

    private AggregatorClient client(String host) throws Exception {
        // An anonymous subclass with no overrides is enough to exercise the base behaviour.
        AggregatorClient client = new AggregatorClient() {
        };
        client.setHost(host);
        client.setPort(server.port());
        client.init();
        return client;
    }

    @Test
    void devicesAreMappedWithTheirControls() throws Exception {
        List<AggregatedDevice> devices = client("127.0.0.1").retrieveMultipleStatistics();

        assertEquals(2, devices.size());
        AggregatedDevice lights = devices.get(0);
        assertEquals("Lights", lights.getDeviceType());
        assertEquals("42.5", lights.getDynamicStatistics().get("Dimmer"));
        Map<String, AdvancedControllableProperty> controls = lights.getControllableProperties().stream()
                .collect(Collectors.toMap(AdvancedControllableProperty::getName, Function.identity()));
        assertInstanceOf(AdvancedControllableProperty.Switch.class, controls.get("Power").getType());
        // The statistic "on" is expected to become boolean true on a Toggle control. Further down,
        // the Integer-typed Level statistic "7" is expected to become the number 7.
        assertEquals(true, controls.get("Power").getValue());
        AdvancedControllableProperty.Slider slider = assertInstanceOf(AdvancedControllableProperty.Slider.class, controls.get("Dimmer").getType());
        assertEquals(100f, slider.getRangeEnd());
        assertEquals(42.5f, controls.get("Dimmer").getValue());
        assertInstanceOf(AdvancedControllableProperty.Preset.class, controls.get("Scene A").getType());
        // Both @ref entries must resolve to the very same type instance, not to two equal copies.
        assertSame(controls.get("Scene A").getType(), controls.get("Scene B").getType());
        assertEquals("1", controls.get("Scene A").getValue());
        assertInstanceOf(AdvancedControllableProperty.Numeric.class, controls.get("Level").getType());
        assertEquals(7, controls.get("Level").getValue());
    }

    @Test
    void whitelistFiltersAndMustNotBeEmpty() throws Exception {
        AggregatorClient client = client("127.0.0.1");

        List<AggregatedDevice> devices = client.retrieveMultipleStatistics(Collections.singletonList("d2"));
        assertEquals(1, devices.size());
        assertEquals("d2", devices.get(0).getDeviceId());
        // An empty device list and an empty control list are both rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> client.retrieveMultipleStatistics(Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> client.controlProperties(Collections.emptyList()));
    }

    @Test
    void hostPathPrefixesStatisticsAndControlPaths() throws Exception {
        AggregatorClient client = client("127.0.0.1/base");
        // A host with a path part is split: getHost keeps only the address, while /base is used as
        // a prefix for later request paths.
        assertEquals("127.0.0.1", client.getHost());

        client.retrieveMultipleStatistics();
        client.controlProperty(new ControllableProperty("Power", 0, "d1"));

        // The first recorded request is the statistics GET and the second is the control POST. The
        // device ID goes into the control path and the property name into the JSON body.
        assertEquals("/base/devices", server.requests.get(0).uri);
        LocalHttpServer.Request control = server.requests.get(1);
        assertEquals("POST /base/control/d1", control.method + " " + control.uri);
        assertTrue(control.body().contains("\"property\":\"Power\""), control.body());
    }
}
