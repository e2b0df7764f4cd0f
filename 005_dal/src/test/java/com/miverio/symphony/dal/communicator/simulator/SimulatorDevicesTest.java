/*
 * Starts one SimulatorWeb for the whole class and drives the SIMCodec and SIMAggregatorClient
 * communicators against its HTTP port. Each test first expects statistics to be refused before a
 * ping. It then pings and exercises calls, mute, messages or property control, reading the results
 * back through statistics. The simulator is started once in BeforeAll, so its state persists from
 * one test to the next.
 */
package com.miverio.symphony.dal.communicator.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.control.call.CallStatus;
import com.miverio.symphony.api.dal.dto.control.call.DialDevice;
import com.miverio.symphony.api.dal.dto.control.call.MuteStatus;
import com.miverio.symphony.api.dal.dto.control.call.PopupMessage;
import com.miverio.symphony.api.dal.dto.monitor.ExtendedStatistics;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.error.CommandFailureException;
import com.miverio.symphony.api.dal.error.ResourceNotReachableException;
import com.miverio.symphony.dal.util.ControllablePropertyFactory;
import com.miverio.symphony.simulator.web.SimulatorWeb;

import java.net.DatagramSocket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimulatorDevicesTest {

    private static SimulatorWeb web;

    @BeforeAll
    static void startStandIn() throws Exception {
        int snmpPort;
        // A UDP port is taken from a short-lived socket and passed to the simulator for SNMP. HTTP
        // is started on port 0 and its actual port is read back through getHttpPort.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            snmpPort = socket.getLocalPort();
        }
        web = SimulatorWeb.start(0, snmpPort);
    }

    @AfterAll
    static void stopStandIn() {
        web.stop();
    }

    /**
     * HttpCommunicator is named in full because it belongs to the parent package and is not
     * imported.
     */
    private static <T extends com.miverio.symphony.dal.communicator.HttpCommunicator> T init(T device) throws Exception {
        device.setHost("127.0.0.1");
        device.setPort(web.getHttpPort());
        device.init();
        return device;
    }

    private static Map<String, String> statistics(SIMCodec codec) throws Exception {
        // The first statistics entry is cast to ExtendedStatistics, so this helper depends on that
        // entry's position and type.
        return ((ExtendedStatistics) codec.getMultipleStatistics().get(0)).getStatistics();
    }

    @Test
    void codecIsRefusedUntilPingedThenCallsAndControls() throws Exception {
        SIMCodec codec = init(new SIMCodec());
        // Before any ping, statistics are expected to fail with ResourceNotReachableException.
        assertThrows(ResourceNotReachableException.class, codec::getMultipleStatistics);

        // ping returns a time that must be below the ping timeout.
        assertTrue(codec.ping() < codec.getPingTimeout());
        assertEquals("Unmuted", statistics(codec).get("Mute Status"));

        DialDevice dialDevice = new DialDevice();
        dialDevice.setDialString("room@video.example");
        String callId = codec.dial(dialDevice);
        assertEquals(CallStatus.CallStatusState.Connected, codec.retrieveCallStatus(callId).getCallStatusState());
        codec.hangup(callId);
        // A null call ID is expected to return the status of the last call, here the one just hung
        // up.
        CallStatus status = codec.retrieveCallStatus(null);
        assertEquals(callId, status.getCallId());
        assertEquals(CallStatus.CallStatusState.Disconnected, status.getCallStatusState());

        codec.mute();
        assertEquals(MuteStatus.Muted, codec.retrieveMuteStatus());
        codec.unmute();
        assertEquals(MuteStatus.Unmuted, codec.retrieveMuteStatus());

        PopupMessage message = new PopupMessage();
        message.setMessage("Meeting ends in 5 minutes");
        codec.sendMessage(message);
        // This property change has no device ID. The preset value 3 shows up as the string "3" in
        // the statistics.
        codec.controlProperty(new ControllableProperty("Camera Preset", 3, null));
        Map<String, String> statistics = statistics(codec);
        assertEquals("Meeting ends in 5 minutes", statistics.get("Last Message"));
        assertEquals("3", statistics.get("Camera Preset"));
    }

    @Test
    void aggregatorIsRefusedUntilPingedThenServesAndControlsDevices() throws Exception {
        SIMAggregatorClient aggregator = init(new SIMAggregatorClient());
        assertThrows(ResourceNotReachableException.class, aggregator::retrieveMultipleStatistics);

        assertTrue(aggregator.ping() < aggregator.getPingTimeout());
        List<AggregatedDevice> devices = aggregator.retrieveMultipleStatistics();
        assertEquals(2, devices.size());
        AggregatedDevice display = devices.get(0);
        assertEquals("display-1", display.getDeviceId());
        // display-1 is expected first in the list, with three controls.
        assertEquals(3, display.getControllableProperties().size());

        // The integer 35 passed to the factory comes back as the float 35f on the Volume control.
        aggregator.controlProperty(ControllablePropertyFactory.of("Volume", 35, "display-1"));
        AdvancedControllableProperty volume = aggregator.retrieveMultipleStatistics(List.of("display-1")).get(0)
                .getControllableProperties().stream().filter(p -> p.getName().equals("Volume")).findFirst().get();
        assertEquals(35f, volume.getValue());

        CommandFailureException unknown = assertThrows(CommandFailureException.class,
                () -> aggregator.controlProperty(new ControllableProperty("Volume", 1, "nope")));
        // An unknown device ID is expected to fail with the simulator's 404 status.
        assertEquals(404, unknown.getStatusCode());
    }
}
