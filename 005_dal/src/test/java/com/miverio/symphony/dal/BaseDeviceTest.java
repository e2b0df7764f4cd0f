/*
 * Tests BaseDevice's ping and its SNMP queries against a local agent. The agent starts once before
 * all tests, with SNMP on a free UDP port and HTTP on any port, and stops after them. The ping
 * test covers ICMP, a TCP listener that accepts, a TCP port whose backlog drops new connections,
 * and TCP without a port. The SNMP tests configure a device first, call `init` and then query.
 * They release the device in `finally`.
 */
package com.miverio.symphony.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;
import com.miverio.symphony.simulator.web.SimulatorWeb;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.ConfigurationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseDeviceTest {

    private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
    private static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    private static final String SYS_LOCATION = "1.3.6.1.2.1.1.6.0";
    /**
     * An OID the agent has no value for; the tests expect it to come back as "No such name".
     */
    private static final String UNKNOWN = "1.3.6.1.2.1.1.99.0";

    private static SimulatorWeb agent;
    private static int snmpPort;

    @BeforeAll
    static void startAgent() throws Exception {
        // Binding to port 0 makes the system pick a free UDP port. The socket is closed before the
        // agent is started on that port.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            snmpPort = socket.getLocalPort();
        }
        agent = SimulatorWeb.start(0, snmpPort);
    }

    @AfterAll
    static void stopAgent() {
        agent.stop();
    }

    /**
     * All SNMP settings are made before `init`; the timeout is 500 ms.
     */
    private static BaseDevice device(String snmpVersion) throws Exception {
        BaseDevice device = new BaseDevice();
        device.setHost("127.0.0.1");
        device.setSnmpCommunity("public");
        device.setSnmpPort(snmpPort);
        device.setSnmpVersion(snmpVersion);
        device.setSnmpTimeout(500);
        device.init();
        return device;
    }

    @Test
    void pingsByIcmpAndByTcp() throws Exception {
        BaseDevice icmp = new BaseDevice();
        icmp.setHost("127.0.0.1");
        icmp.init();
        // On loopback an ICMP reply is expected in less than the ping timeout. A result equal to
        // the timeout would mean no reply.
        assertTrue(icmp.ping() < icmp.getPingTimeout());

        try (ServerSocket server = new ServerSocket(0)) {
            BaseDevice tcp = new BaseDevice();
            tcp.setHost("127.0.0.1");
            tcp.setPingProtocol("TCP");
            tcp.setPort(server.getLocalPort());
            tcp.init();
            int latency = tcp.ping();
            // The TCP ping is expected to report at least 1 ms, even when connecting on loopback
            // takes less.
            assertTrue(latency >= 1 && latency < tcp.getPingTimeout(), "latency " + latency);
        }

        // a port whose backlog is full drops the connect, which gives up after pingTimeout
        List<Socket> queued = new ArrayList<>();
        // A backlog of 1 on loopback. The loop opens connections until one times out after 200 ms,
        // which means later connection attempts are dropped.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            while (true) {
                Socket socket = new Socket();
                // Each socket is added before it connects, so the `finally` block closes every
                // socket, including the one that timed out.
                queued.add(socket);
                try {
                    socket.connect(new InetSocketAddress("127.0.0.1", full.getLocalPort()), 200);
                } catch (SocketTimeoutException e) {
                    break;
                }
            }
            BaseDevice dropping = new BaseDevice();
            dropping.setHost("127.0.0.1");
            dropping.setPingProtocol("TCP");
            dropping.setPort(full.getLocalPort());
            dropping.setPingTimeout(500);
            dropping.init();
            // A dropped connect is expected to make `ping` return exactly the 500 ms ping timeout.
            // The 5 s preemptive limit makes a hang fail the test instead of blocking it.
            assertEquals(500, assertTimeoutPreemptively(Duration.ofSeconds(5), dropping::ping));
        } finally {
            for (Socket socket : queued) {
                socket.close();
            }
        }

        BaseDevice noPort = new BaseDevice();
        noPort.setHost("127.0.0.1");
        noPort.setPingProtocol("TCP");
        noPort.init();
        // TCP ping without a port is expected to fail with ConfigurationException when `ping` is
        // called, not when `init` is called.
        assertThrows(ConfigurationException.class, noPort::ping);
    }

    @Test
    void querySnmpReturnsTheAgentValues() throws Exception {
        BaseDevice device = device("2c");
        try {
            // Results are expected in the order the OIDs were requested.
            List<SnmpEntry> entries = new ArrayList<>(device.querySnmp(Arrays.asList(SYS_DESCR, SYS_NAME)));
            assertEquals(SYS_DESCR, entries.get(0).getOid());
            assertEquals("Symphony simulator stand-in agent", entries.get(0).getValue());
            assertEquals("simulator-web", entries.get(1).getValue());
        } finally {
            device.destroy();
        }
    }

    @Test
    void querySnmpSplitsAtTheErrorIndexOfAnUnknownOid() throws Exception {
        BaseDevice device = device("1");
        try {
            // With SNMP version 1, an unknown OID in the middle is expected to give its own "No
            // such name" entry. The OIDs before and after it are still answered, so there are
            // three entries.
            List<SnmpEntry> entries = new ArrayList<>(device.querySnmp(Arrays.asList(SYS_NAME, UNKNOWN, SYS_LOCATION)));
            assertEquals(3, entries.size());
            assertEquals("simulator-web", entries.get(0).getValue());
            assertEquals(UNKNOWN, entries.get(1).getOid());
            assertEquals("No such name", entries.get(1).getValue());
            assertEquals("Lab rack 1", entries.get(2).getValue());
        } finally {
            device.destroy();
        }
    }

    @Test
    void querySnmpWithoutCommunityIsRefused() throws Exception {
        BaseDevice device = new BaseDevice();
        device.setHost("127.0.0.1");
        device.init();
        // Without a community, querying is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> device.querySnmp(Arrays.asList(SYS_NAME)));
        // Setting the community after `init` is also refused, so the community must be set before
        // `init`.
        assertThrows(IllegalStateException.class, () -> device.setSnmpCommunity("public"));
    }
}
