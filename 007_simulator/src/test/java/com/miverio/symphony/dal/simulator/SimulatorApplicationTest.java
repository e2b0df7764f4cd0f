/*
 * Runs the whole simulator Spring Boot application against a SimulatorWeb server started
 * in-process, and checks device loading, polling, controls, SNMP, pausing and reloading over its
 * REST API. The dynamic property source starts SimulatorWeb and writes a temporary devices.xml
 * before the context starts, so the application reads devicesXmlPath at startup. The server is
 * stopped after all tests. A second test drives InMemoryDeviceStatsDal directly to check that a
 * read is unaffected by a later insert.
 */
package com.miverio.symphony.dal.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.dal.communicator.simulator.SIMCodec;
import com.miverio.symphony.dal.simulator.dal.InMemoryDeviceStatsDal;
import com.miverio.symphony.dal.simulator.dto.StatisticsHolder;
import com.miverio.symphony.simulator.web.SimulatorWeb;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * A short pollingPeriod makes new statistics appear fast enough for the await loops and the pause
 * timing below.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "pollingPeriod=1")
class SimulatorApplicationTest {

    /**
     * Static because it is set in the static property source method and stopped in the static
     * AfterAll method.
     */
    private static SimulatorWeb standIn;

    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void startStandInAndWriteDevicesXml(DynamicPropertyRegistry registry) throws Exception {
        // A free UDP port is found by binding port 0 and closing the socket at once; the port must
        // stay free until the SNMP agent binds it.
        int snmpPort;
        try (DatagramSocket socket = new DatagramSocket(0)) {
            snmpPort = socket.getLocalPort();
        }
        // HTTP port 0 lets SimulatorWeb pick any free port, which is read back with getHttpPort.
        standIn = SimulatorWeb.start(0, snmpPort);
        // The JAR or classes folder holding SIMCodec; all four device entries point to it.
        String jar = new File(SIMCodec.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String http = "<property name=\"host\" value=\"127.0.0.1\"/><property name=\"port\" value=\"" + standIn.getHttpPort() + "\"/>";
        // Four entries, one of which names a class that does not exist; devicesByClass expects the
        // other three to be loaded, so the bad entry must be skipped without stopping the rest.
        String xml = "<devices>"
                + device(jar, SIMCodec.class.getName(), http)
                + device(jar, "com.miverio.symphony.dal.communicator.simulator.SIMAggregatorClient", http)
                + device(jar, "com.miverio.symphony.dal.NoSuchDevice", http)
                + device(jar, "com.miverio.symphony.dal.BaseDevice", "<property name=\"host\" value=\"127.0.0.1\"/>"
                        + "<property name=\"snmpCommunity\" value=\"public\"/><property name=\"snmpPort\" value=\"" + snmpPort + "\"/>")
                + "</devices>";
        Path folder = Files.createTempDirectory("simulator");
        Files.writeString(folder.resolve("devices.xml"), xml);
        // The property gets the folder, not the file; devices.xml is written inside it.
        registry.add("devicesXmlPath", folder::toString);
    }

    private static String device(String jar, String className, String properties) {
        return "<device><jar>" + jar + "</jar><deviceClassName>" + className + "</deviceClassName><properties>" + properties + "</properties></device>";
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> devicesByClass() {
        // Each device in the JSON list carries deviceId and a deviceProperties map with its class
        // name and capability flags.
        List<Map<String, Object>> devices = rest.getForObject("/simulator/devices", List.class);
        Map<String, String> ids = new HashMap<>();
        for (Map<String, Object> device : devices) {
            Map<String, Object> properties = (Map<String, Object>) device.get("deviceProperties");
            // Strips the package, so com.miverio.symphony.dal.communicator.simulator.SIMCodec
            // becomes SIMCodec, the map key.
            String className = ((String) properties.get("deviceClass")).replaceAll(".*\\.", "");
            ids.put(className, (String) device.get("deviceId"));
            if (className.equals("SIMCodec")) {
                assertEquals(true, properties.get("isMonitorable"));
                assertEquals(true, properties.get("isController"));
                assertEquals(false, properties.get("isAggregator"));
            } else if (className.equals("SIMAggregatorClient")) {
                assertEquals(true, properties.get("isAggregator"));
            } else {
                // By the set check below, this branch is BaseDevice, which is configured for SNMP
                // only.
                assertEquals(true, properties.get("isSnmpQuerable"));
                assertEquals(false, properties.get("isMonitorable"));
            }
        }
        assertEquals(Set.of("SIMCodec", "SIMAggregatorClient", "BaseDevice"), ids.keySet());
        return ids;
    }

    @SuppressWarnings("rawtypes")
    private List stats(String kind, String id) {
        return rest.getForObject("/simulator/" + kind + "/" + id, List.class);
    }

    private static void await(String what, Supplier<Boolean> condition) throws InterruptedException {
        // Polls up to 100 times with 200 ms sleeps, about 20 s, then asserts once more so that a
        // timeout fails with the message what.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.get(), what);
    }

    @Test
    @SuppressWarnings("unchecked")
    void loadsPollsAndServesDevices() throws Exception {
        Map<String, String> ids = devicesByClass();
        String codec = ids.get("SIMCodec");
        String aggregator = ids.get("SIMAggregatorClient");

        // S4: the codec's stored statistics; the aggregator is refused there
        await("codec statistics", () -> !stats("device", codec).isEmpty());
        // Each stored holder wraps an ExtendedStatistics whose inner statistics map holds the
        // codec values; Unmuted is SimulatorWeb's initial mute state.
        Map<String, Object> holder = (Map<String, Object>) stats("device", codec).get(0);
        Map<String, Object> extended = (Map<String, Object>) holder.get("statistics");
        assertEquals("Unmuted", ((Map<String, String>) extended.get("statistics")).get("Mute Status"));
        // Asking for device statistics with an aggregator id is answered with 500 rather than an
        // empty list.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.getForEntity("/simulator/device/" + aggregator, String.class).getStatusCode());

        // S5: the aggregator's device lists; the codec is refused there
        await("aggregator statistics", () -> !stats("aggregator", aggregator).isEmpty());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.getForEntity("/simulator/aggregator/" + codec, String.class).getStatusCode());

        // S6: a control sent to the aggregator shows in a later poll
        Map<String, Object> control = Map.of("property", "Volume", "value", "55", "deviceId", "display-1");
        assertEquals(HttpStatus.OK, rest.postForEntity("/simulator/aggregator/control/" + aggregator, control, String.class).getStatusCode());
        await("controlled volume", () -> {
            List<Map<String, Object>> holders = stats("aggregator", aggregator);
            // Only the newest holder is checked, since older polls still show the previous volume.
            List<Map<String, Object>> devices = (List<Map<String, Object>>) holders.get(holders.size() - 1).get("statistics");
            return "55".equals(((Map<String, String>) devices.get(0).get("statistics")).get("Volume"));
        });

        // S7: SNMP GET through BaseDevice
        List<Map<String, String>> snmp = rest.postForObject("/simulator/device/snmp/" + ids.get("BaseDevice"),
                new String[] {"1.3.6.1.2.1.1.5.0"}, List.class);
        assertEquals(Collections.singletonList(Map.of("oid", "1.3.6.1.2.1.1.5.0", "value", "simulator-web")), snmp);

        // S8: pause stops new statistics, resume restarts them
        rest.postForEntity("/simulator/devices/pause/" + codec, null, Void.class);
        // Lets any poll already running finish before counting; then no new holder may appear
        // during the next 2.5 s.
        Thread.sleep(1500);
        int paused = stats("device", codec).size();
        Thread.sleep(2500);
        assertEquals(paused, stats("device", codec).size());
        rest.postForEntity("/simulator/devices/resume/" + codec, null, Void.class);
        await("polling resumed", () -> stats("device", codec).size() > paused);

        // S3: reload gives every device a new id and drops the old data
        rest.postForEntity("/simulator/devices/reload", null, Void.class);
        Map<String, String> reloaded = devicesByClass();
        // No id from before the reload may reappear.
        assertFalse(reloaded.values().stream().anyMatch(ids.values()::contains), "new ids " + reloaded + " " + ids);
        // codec still holds the old id, so an empty list shows that the old data was dropped.
        assertTrue(stats("device", codec).isEmpty());
        // Three distinct ids, one per loaded device.
        assertEquals(3, reloaded.values().stream().collect(Collectors.toSet()).size());
    }

    @Test
    void storedStatsReadStaysWholeWhileAPollerAppends() {
        InMemoryDeviceStatsDal dal = new InMemoryDeviceStatsDal();
        UUID deviceId = UUID.randomUUID();
        dal.insert(deviceId, new StatisticsHolder<>(1L, "first"));
        // The iterator is taken before the second insert and must yield only the first holder, so
        // findAll has to return a view that later inserts do not change.
        Iterator<StatisticsHolder> read = dal.findAll(deviceId).iterator();
        dal.insert(deviceId, new StatisticsHolder<>(2L, "second"));
        assertEquals(1L, read.next().getTimestamp());
        assertFalse(read.hasNext());
    }
}
