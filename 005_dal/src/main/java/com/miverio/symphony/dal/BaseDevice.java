package com.miverio.symphony.dal;

import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;
import com.miverio.symphony.api.dal.ping.Pingable;
import com.miverio.symphony.api.dal.snmp.SnmpQueryable;
import com.miverio.symphony.dal.util.IcmpUtils;
import com.miverio.symphony.dal.util.StringUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Device adapter which allows Symphony to talk with devices via ping requests and/or SNMP get requests
 * <p/>
 * Supported features are:
 *
 * <ul>
 * <li>{@link Pingable} is implemented using {@link IcmpUtils#executePingRequest(String, int)} or a TCP connection</li>
 * <li>{@link SnmpQueryable} is implemented using SNMP v2c (or v1) GET requests (falling back to v1 on GET timeout)</li>
 * </ul>
 *
 */
public class BaseDevice extends NetworkDevice implements Pingable, SnmpQueryable {

    /**
     * These defaults also replace out-of-range values during init.
     */
    private static final int DEFAULT_PING_ATTEMPTS = 3;
    private static final int DEFAULT_PING_TIMEOUT = 1000; // millis
    private static final int DEFAULT_SNMP_ATTEMPTS = 2;
    private static final int DEFAULT_SNMP_PORT = 161;
    private static final int DEFAULT_SNMP_TIMEOUT = 1500; // millis
    /**
     * Must match the suffix of an SnmpConstants field name, since internalInit reads "version" +
     * this text by reflection.
     */
    private static final String DEFAULT_SNMP_VERSION = "2c";
    /**
     * This text is also the value of timed-out entries. Replies are compared against it to tell a
     * timeout from data, so a device value equal to it counts as a timeout.
     */
    private static final String REQUEST_TIMED_OUT = "Request timed out";
    private static final String DEVICE_NOT_INITED_MESSAGE = "Cannot use device class without calling init() first";
    public static final String PROPERTY_CHANGED_AFTER_INIT_MESSAGE = "Cannot change properties after init() was called";

    /*
     * SNMP Configurable properties
     */
    private String snmpCommunity;
    private String snmpVersion = DEFAULT_SNMP_VERSION;

    /*
     * Configurable properties
     */
    private int pingAttempts = DEFAULT_PING_ATTEMPTS;
    private int pingTimeout = DEFAULT_PING_TIMEOUT;
    private int snmpAttempts = DEFAULT_SNMP_ATTEMPTS;
    private int snmpPort = DEFAULT_SNMP_PORT;
    private int snmpTimeout = DEFAULT_SNMP_TIMEOUT;

    /**
     * Indicates whether SNMP should switch from v2c to v1 on a timed-out request.<br />
     * Values:
     * <ul>
     * <li>{@code true} => SNMP falls back to v1 after a timed-out request (value is set to false if v1 does not help)</li>
     * <li>{@code false} => Do not switch to SNMP v1</li>
     * </ul>
     */
    private volatile boolean canRetrySnmpV1;

    private Snmp snmpClient;
    private CommunityTarget snmpCommunityTarget;

    /**
     * ICMP Configurable properties, pingProtocol - indicates whether to use Ping (ICMP) or PingTCP
     * <p>
     * <i>Example Usages</i></p>
     * If some devices do not respond to ping properly, we can try to use PingTCP
     * <p>
     * pingProtocol = [ICMP, TCP]
     * <p>
     * port = port on which the device should be addressable
     */
    private String pingProtocol;
    private int port;

    /**
     * Collection of SNMP OIDs for which we should send one by one GET requests instead of a bulk get<br />
     * Values: not null => send one by one request if this collection contains the same OIDs as a requested collection
     */
    private Collection<String> snmpOidsForOneByOneGet;

    protected final Log logger = LogFactory.getLog(getClass());

    // Get/set methods to allow changing values via JavaBeans configuration

    /**
     * Retrieves {@code {@link #pingAttempts}}
     *
     * @return value of {@link #pingAttempts}
     */
    public int getPingAttempts() {
        return pingAttempts;
    }

    /**
     * Sets {@code pingAttempts}
     *
     * @param pingAttempts the {@code int} field
     */
    public void setPingAttempts(int pingAttempts) {
        // All setters refuse changes after init() succeeds. Range checks and the SNMP target are
        // built from these values during init.
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.pingAttempts = pingAttempts;
    }

    /**
     * Retrieves {@code {@link #pingTimeout}}
     *
     * @return value of {@link #pingTimeout}
     */
    public int getPingTimeout() {
        return pingTimeout;
    }

    /**
     * Sets {@code pingTimeout}
     *
     * @param pingTimeout the {@code int} field
     */
    public void setPingTimeout(int pingTimeout) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.pingTimeout = pingTimeout;
    }

    /**
     * Retrieves {@code {@link #snmpAttempts}}
     *
     * @return value of {@link #snmpAttempts}
     */
    public int getSnmpAttempts() {
        return snmpAttempts;
    }

    /**
     * Sets {@code snmpAttempts}
     *
     * @param snmpAttempts the {@code int} field
     */
    public void setSnmpAttempts(int snmpAttempts) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.snmpAttempts = snmpAttempts;
    }

    /**
     * Retrieves {@code {@link #snmpCommunity}}
     *
     * @return value of {@link #snmpCommunity}
     */
    public String getSnmpCommunity() {
        return snmpCommunity;
    }

    /**
     * Sets {@code snmpCommunity}
     *
     * @param snmpCommunity the {@code java.lang.String} field
     */
    public void setSnmpCommunity(String snmpCommunity) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.snmpCommunity = snmpCommunity;
    }

    /**
     * Retrieves {@code {@link #snmpPort}}
     *
     * @return value of {@link #snmpPort}
     */
    public int getSnmpPort() {
        return snmpPort;
    }

    /**
     * Sets {@code snmpPort}
     *
     * @param snmpPort the {@code int} field
     */
    public void setSnmpPort(int snmpPort) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.snmpPort = snmpPort;
    }

    /**
     * Retrieves {@code {@link #snmpTimeout}}
     *
     * @return value of {@link #snmpTimeout}
     */
    public int getSnmpTimeout() {
        return snmpTimeout;
    }

    /**
     * Sets {@code snmpTimeout}
     *
     * @param snmpTimeout the {@code int} field
     */
    public void setSnmpTimeout(int snmpTimeout) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.snmpTimeout = snmpTimeout;
    }

    /**
     * Retrieves {@code {@link #snmpVersion}}
     *
     * @return value of {@link #snmpVersion}
     */
    public String getSnmpVersion() {
        return snmpVersion;
    }

    /**
     * Sets {@code snmpVersion}
     *
     * @param snmpVersion the {@code java.lang.String} field
     */
    public void setSnmpVersion(String snmpVersion) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }
        this.snmpVersion = snmpVersion;
    }

    /**
     * Retrieves {@link #pingProtocol}
     *
     * @return value of {@link #pingProtocol}
     */
    public String getPingProtocol() {
        return pingProtocol;
    }

    /**
     * Sets {@code pingProtocol}
     *
     * @param pingProtocol the {@code pingProtocol} field
     */
    public void setPingProtocol(String pingProtocol) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }

        this.pingProtocol = pingProtocol;
    }

    /**
     * Retrieves {@link #port}
     *
     * @return value of {@link #port}
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets {@code port}
     *
     * @param port the {@code port} field
     */
    public void setPort(int port) {
        if (isInitialized()) {
            throw new IllegalStateException(PROPERTY_CHANGED_AFTER_INIT_MESSAGE);
        }

        this.port = port;
    }

    /**
     * @see Pingable#ping()
     */
    @Override
    public int ping() throws Exception {
        // The match is exact and case-sensitive; null or any other text selects ICMP.
        if ("TCP".equals(pingProtocol)) {
            return pingTcp();
        } else {
            return pingIcmp();
        }
    }

    /**
     * Try to execute the ICMP ping request {@link #pingAttempts} times in order to avoid false negatives
     * for devices which do not respond every time to ICMP ping requests
     *
     * @return ping value
     * @throws IllegalArgumentException if send ping request fails
     */
    private int pingIcmp() throws IllegalArgumentException {
        if (isInitialized()) {
            // Return timeout value if ping request failed
            int pingValue = IcmpUtils.executePingRequest(host, pingTimeout);
            // A value below pingTimeout is a reply, and the first reply is returned at once
            // without retries.
            if (pingValue < pingTimeout) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Ping value: " + pingValue + " for host " + host);
                }
                return pingValue;
            }

            boolean debug = logger.isDebugEnabled();
            if (debug) {
                logger.debug("Ping timeout for host " + host);
            }

            // Try to execute ping request pingAttempt times
            if (pingAttempts > 1) {
                // After a first timeout the host is probed pingAttempts - 1 more times. Any
                // further timeout returns at once; otherwise the replies are averaged, so 3
                // attempts with replies of 20 and 30 ms give 25.
                int attempt = 1;
                int pingValueSum = 0;
                boolean trace = logger.isTraceEnabled();

                do {
                    pingValue = IcmpUtils.executePingRequest(host, pingTimeout);
                    if (pingValue < pingTimeout) {
                        if (trace) {
                            logger.trace("Ping value: " + pingValue + " for host " + host);
                        }
                        pingValueSum += pingValue;
                    } else {
                        if (debug) {
                            logger.debug("Ping timeout for host " + host);
                        }
                        return pingValue;
                    }

                    attempt++;
                } while (attempt < pingAttempts);

                // attempt ends one past the number of replies, so attempt - 1 is the divisor. The
                // first timed-out try is not in the average.
                return Math.round((float) pingValueSum / (attempt - 1));
            }

            // With a single attempt the timed-out value is returned as is.
            return pingValue;
        }

        throw new IllegalStateException(DEVICE_NOT_INITED_MESSAGE);
    }

    /**
     * Ping via TCP will attempt to get a working connection with the device via the specified port
     * And reply accordingly
     *
     * @throws IOException              when connection fails due to connection not yet open or port is unavailable
     * @throws IllegalStateException    when configuration properties are not yet set and host info is unavailable
     * @throws ConfigurationException   when port information is not specified
     * @returns intValue ping in milliseconds
     */
    private int pingTcp() throws IOException, IllegalStateException, ConfigurationException {
        if (isInitialized()) {
            int pingTcpPort = getPort();
            // A zero or negative port means none was configured.
            if (pingTcpPort <= 0) {
                throw new ConfigurationException("Unable to ping device via TCP as no port is specified");
            }
            // The result divides by pingAttempts with integer division, so 2, 3 and 4 ms give 3.
            // It is raised to at least 1, so a sub-millisecond connect is never reported as 0.
            long pingResultTotal = 0L;

            for (int i = 0; i < pingAttempts; i++) {
                long startTime = System.currentTimeMillis();

                // Each attempt opens a new connection, and the measured time covers connecting.
                // Refused connections and other IOExceptions propagate to the caller.
                try (Socket socket = new Socket()) {
                    // The connect waits at most pingTimeout, so a host that drops the packets times out.
                    socket.connect(new InetSocketAddress(host, pingTcpPort), pingTimeout);
                    /*
                     * Re-use the same pingTimeout for socket communication
                     */
                    socket.setSoTimeout(pingTimeout);

                    if (!socket.isConnected()) {
                        logger.debug(String.format("PING DISCONNECTED: Connection to %s did not succeed within the timeout period of %s ms", host, pingTimeout));
                        return pingTimeout;
                    }
                    long pingResult = System.currentTimeMillis() - startTime;
                    pingResultTotal += pingResult;
                    if (logger.isTraceEnabled()) {
                        logger.trace(String.format("PING OK: Attempt #%s to connect to %s on port %s succeeded in %s ms", i + 1, host, pingTcpPort, pingResult));
                    }
                } catch (SocketTimeoutException tex) {
                    /*
                     * Socket timeout is reached, treated as ping timeout and the code will not try to ping again
                     */
                    logger.debug(String.format("PING TIMEOUT: Connection to %s did not succeed within the timeout period of %s ms", host, pingTimeout));
                    // A timeout stops further attempts and returns pingTimeout, the same value
                    // ICMP uses for no reply.
                    return pingTimeout;
                }
            }
            /*
             * When the code reach this section - that would mean all ping attempts have been shot successfully
             */
            return Math.max(1, Math.toIntExact(pingResultTotal / pingAttempts));
        } else {
            throw new IllegalStateException(DEVICE_NOT_INITED_MESSAGE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<SnmpEntry> querySnmp(Collection<String> snmpOids) throws Exception {
        if (isInitialized()) {
            // The client exists only when a community string was configured at init.
            if (null == snmpClient) {
                throw new IllegalStateException("Cannot use this device for SNMP without configuring SNMP client first");
            }
            // Null or empty input returns an empty list without any network traffic.
            if (null == snmpOids || snmpOids.isEmpty()) {
                // No-op
                return Collections.emptyList();
            }

            int oidCount = snmpOids.size();
            boolean bulkGet = true;
            // One-by-one mode applies only when the request has the same size and the same OIDs in
            // the same iteration order as the remembered set. Any mismatch forgets the set, so
            // later calls go back to bulk GETs.
            if (null != snmpOidsForOneByOneGet) {
                if (snmpOidsForOneByOneGet.size() == oidCount) {
                    bulkGet = false;

                    Iterator<String> requestedOids = snmpOids.iterator();
                    Iterator<String> oneByOneOids = snmpOidsForOneByOneGet.iterator();
                    for (int i = 0; i < oidCount; i++) {
                        if (!requestedOids.next().equals(oneByOneOids.next())) {
                            bulkGet = true;
                            break;
                        }
                    }
                }

                if (bulkGet) {
                    snmpOidsForOneByOneGet = null;
                }
            }

            Collection<SnmpEntry> result;
            if (bulkGet) {
                result = doSnmpGet(snmpOids);
            } else {
                // This set of OIDs previously failed as a bulk GET, so request each OID separately
                result = new ArrayList<>(oidCount);
                for (String oid : snmpOids) {
                    result.addAll(doSnmpGet(Collections.singletonList(oid)));
                }
            }

            return result;
        }

        throw new IllegalStateException(DEVICE_NOT_INITED_MESSAGE);
    }

    @Override
    protected void internalInit() throws Exception {
        // The host is validated first because it forms the SNMP address below.
        super.internalInit();

        // Out-of-range values are not rejected; each is replaced by its default with a warning.
        // The allowed ranges are attempts 1..4, timeouts 100..30000 ms, SNMP port 1..65535, and
        // version "2c" or "1".
        if (pingAttempts < 1 || pingAttempts > 4) {
            logger.warn("Invalid ping attempts value: " + pingAttempts + ". Using default value: " + DEFAULT_PING_ATTEMPTS);
            this.pingAttempts = DEFAULT_PING_ATTEMPTS;
        }
        if (snmpAttempts < 1 || snmpAttempts > 4) {
            logger.warn("Invalid SNMP attempts value: " + snmpAttempts + ". Using default value: " + DEFAULT_SNMP_ATTEMPTS);
            this.snmpAttempts = DEFAULT_SNMP_ATTEMPTS;
        }

        if (pingTimeout < 100 || pingTimeout > 30000) {
            logger.warn("Invalid ping timeout value: " + pingTimeout + ". Using default value: " + DEFAULT_PING_TIMEOUT);
            this.pingTimeout = DEFAULT_PING_TIMEOUT;
        }
        if (snmpTimeout < 100 || snmpTimeout > 30000) {
            logger.warn("Invalid SNMP timeout value: " + snmpTimeout + ". Using default value: " + DEFAULT_SNMP_TIMEOUT);
            this.snmpTimeout = DEFAULT_SNMP_TIMEOUT;
        }

        if (snmpPort < 1 || snmpPort > 65535) {
            logger.warn("Invalid SNMP port value: " + snmpPort + ". Using default value: " + DEFAULT_SNMP_PORT);
            this.snmpPort = DEFAULT_SNMP_PORT;
        }

        if (!DEFAULT_SNMP_VERSION.equals(snmpVersion) && !"1".equals(snmpVersion)) {
            logger.warn("Invalid or not supported SNMP version: " + snmpVersion + ". Using default value: " + DEFAULT_SNMP_VERSION);
            this.snmpVersion = DEFAULT_SNMP_VERSION;
        }

        // Without a community string no SNMP client is created, and querySnmp throws.
        if (!StringUtils.isNullOrEmpty(snmpCommunity)) {
            // If anything below throws, init() calls internalDestroy, which closes the client
            // created here.
            TransportMapping<? extends Address> transport = new DefaultUdpTransportMapping();
            snmpClient = new Snmp(transport);
            // The transport must listen before requests are sent, or responses are never received.
            transport.listen();

            snmpCommunityTarget = new CommunityTarget();
            snmpCommunityTarget.setCommunity(new OctetString(snmpCommunity));
            snmpCommunityTarget.setAddress(UdpAddress.parse(host + "/" + snmpPort));
            // Retries exclude the first send, so snmpAttempts 2 gives 1 retry.
            snmpCommunityTarget.setRetries(snmpAttempts - 1);
            snmpCommunityTarget.setTimeout(snmpTimeout);

            // This reads the SnmpConstants field named "version" plus the configured text, so "2c"
            // reads version2c. It works only because the version was limited to "2c" or "1" above.
            int targetSnmpVersion = SnmpConstants.class.getField("version" + snmpVersion).getInt(null);
            snmpCommunityTarget.setVersion(targetSnmpVersion);

            // Only a v2c target may fall back to v1 on timeout.
            canRetrySnmpV1 = (targetSnmpVersion == SnmpConstants.version2c);
        }
    }

    @Override
    protected void internalDestroy() {
        if (null != snmpClient) {
            try {
                // Close failures are swallowed so the reference is still cleared and the parent
                // cleanup still runs.
                snmpClient.close();
            } catch (Exception e) {
                // no-op
            }

            // A null client makes querySnmp refuse SNMP until init builds a new one.
            snmpClient = null;
        }

        super.internalDestroy();
    }

    private List<SnmpEntry> doSnmpGet(Collection<String> oids) throws Exception {
        PDU requestPdu = new PDU();
        requestPdu.setType(PDU.GET);

        for (String oid : oids) {
            requestPdu.add(new VariableBinding(new OID(oid)));
        }

        // A null event or an event carrying an error throws. Only a null response PDU inside an
        // event is handled as a timeout.
        ResponseEvent responseEvent = snmpClient.send(requestPdu, snmpCommunityTarget, null);
        if (null != responseEvent) {
            Exception error = responseEvent.getError();
            if (null == error) {
                int oidCount = oids.size();
                List<SnmpEntry> result = new ArrayList<>(oidCount);
                PDU responsePdu = responseEvent.getResponse();
                if (null != responsePdu) {
                    // A zero error status means every returned binding holds a value.
                    if (responsePdu.getErrorStatus() == 0) {
                        boolean trace = logger.isTraceEnabled();
                        for (int i = 0; i < responsePdu.size(); i++) {
                            VariableBinding variableBinding = responsePdu.get(i);
                            String variableValue;
                            if (variableBinding.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
                                // OCTET STRING values are decoded from their raw bytes with the
                                // platform default charset. Other syntaxes use their toString().
                                variableValue = new String((((OctetString) variableBinding.getVariable()).getValue()));
                            } else {
                                variableValue = variableBinding.getVariable().toString();
                            }

                            SnmpEntry snmpData = new SnmpEntry(variableBinding.getOid().toDottedString(), variableValue);
                            result.add(snmpData);

                            if (trace) {
                                logger.trace("Received SNMP data from " + host + ": " + snmpData);
                            }
                        }
                    } else {
                        // Devices may report errors of a bulk GET differently,
                        // so we have to try to handle different behaviors
                        String errorStatus = responsePdu.getErrorStatusText();
                        // With one OID the error text simply becomes its value, and the error
                        // index is not needed.
                        if (oidCount == 1) {
                            SnmpEntry snmpData = new SnmpEntry(oids.iterator().next(), errorStatus);
                            result.add(snmpData);

                            // See RFC for error codes explanation
                            if (logger.isDebugEnabled()) {
                                logger.debug("SNMP GET request to " + host + " produced an error: " + snmpData);
                            }
                        } else {
                            // SNMP error indexes are 1-based, so subtracting one gives the
                            // position of the failing binding. With 5 OIDs and an index of 3,
                            // entries 0 and 1 keep their values, entry 2 gets the error text, and
                            // OIDs 3 to 4 go out in a fresh GET.
                            int errorIndex = responsePdu.getErrorIndex() - 1;
                            if (errorIndex > 0) {
                                boolean trace = logger.isTraceEnabled();
                                for (int i = 0; i < errorIndex; i++) {
                                    VariableBinding variableBinding = responsePdu.get(i);
                                    String variableValue;
                                    if (variableBinding.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
                                        variableValue = new String((((OctetString) variableBinding.getVariable()).getValue()));
                                    } else {
                                        variableValue = variableBinding.getVariable().toString();
                                    }

                                    SnmpEntry snmpData = new SnmpEntry(variableBinding.getOid().toDottedString(), variableValue);
                                    result.add(snmpData);

                                    if (trace) {
                                        logger.trace("Received SNMP data from " + host + ": " + snmpData);
                                    }
                                }

                                VariableBinding variableBinding = responsePdu.get(errorIndex);
                                SnmpEntry snmpData = new SnmpEntry(variableBinding.getOid().toDottedString(), errorStatus);
                                result.add(snmpData);
                                // See RFC for error codes explanation
                                if (logger.isDebugEnabled()) {
                                    logger.debug("SNMP GET request to " + host + " produced an error: " + snmpData);
                                }

                                // The OIDs after the failing one are requested again, and that
                                // call may split the same way on a further error.
                                if (++errorIndex < oidCount) {
                                    // subList needs a List, so other collections are copied first
                                    // in their iteration order.
                                    List<String> list = oids instanceof List ? (List<String>) oids : new ArrayList<>(oids);
                                    result.addAll(doSnmpGet(list.subList(errorIndex, oidCount)));
                                }
                            } else {
                                // A raw index of 0 or 1 leaves no earlier bindings to keep, so
                                // every OID is fetched on its own. The set is then remembered, so
                                // later calls with the same OIDs skip the bulk GET.
                                for (String oid : oids) {
                                    result.addAll(doSnmpGet(Collections.singletonList(oid)));
                                }

                                logger.info("Switching from SNMP bulk get to individual gets for device at " + host);
                                this.snmpOidsForOneByOneGet = oids;
                            }
                        }
                    }
                } else {
                    // No response: the request timed out
                    int targetSnmpVersion = snmpCommunityTarget.getVersion();
                    // A null response means every retry timed out. A v2c target retries the whole
                    // set once as v1. The nested call cannot fall back again because the target is
                    // already v1 by then.
                    if (canRetrySnmpV1 && targetSnmpVersion != SnmpConstants.version1) {
                        snmpCommunityTarget.setVersion(SnmpConstants.version1);
                        if (logger.isDebugEnabled()) {
                            logger.debug("SNMP v2c GET request to " + host + " timed out. Retrying with SNMP v1");
                        }

                        // The body runs exactly once. A RuntimeException from the v1 attempt is
                        // ignored and handled like a timeout.
                        do {
                            try {
                                List<SnmpEntry> v1Result = doSnmpGet(oids);
                                for (SnmpEntry snmpData : v1Result) {
                                    // Any entry other than the timeout text means v1 answered, so
                                    // the target stays on v1 for all later requests.
                                    if (!snmpData.getValue().equals(REQUEST_TIMED_OUT)) {
                                        logger.info("Switching to SNMP v1 for device at " + host);
                                        result.addAll(v1Result);
                                        // v1 answered, so the target keeps using v1 for subsequent requests
                                        return result;
                                    }
                                }
                            } catch (RuntimeException e) {
                                // no-op
                            }

                            // get v1 did not help, restore original version
                            snmpCommunityTarget.setVersion(targetSnmpVersion);
                            // After one failed fallback the original version stays, and v1 is not
                            // tried again until the next init.
                            canRetrySnmpV1 = false;

                        } while (false);
                    }

                    // A single OID cannot be split further, so it is reported with the timeout
                    // text as its value instead of throwing.
                    if (oidCount == 1) {
                        SnmpEntry snmpData = new SnmpEntry(oids.iterator().next(), REQUEST_TIMED_OUT);
                        result.add(snmpData);

                        if (logger.isDebugEnabled()) {
                            logger.debug("SNMP GET request to " + host + " produced an error: " + snmpData);
                        }
                    } else {
                        // Each OID is retried alone, now without a v1 fallback. If at least one
                        // answers, this set switches to one-by-one GETs for later calls.
                        boolean success = false;
                        for (String oid : oids) {
                            SnmpEntry snmpData = doSnmpGet(Collections.singletonList(oid)).get(0);
                            result.add(snmpData);

                            if (!success && !snmpData.getValue().equals(REQUEST_TIMED_OUT)) {
                                success = true;
                            }
                        }

                        if (success) {
                            logger.info("Switching from SNMP bulk get to individual gets for device at " + host);
                            this.snmpOidsForOneByOneGet = oids;
                        }
                    }
                }

                return result;
            } else {
                String msg = "SNMP GET request to " + host + " failed with error: " + error.getMessage();
                if (logger.isDebugEnabled()) {
                    logger.debug(msg, error);
                }
                throw new RuntimeException(msg, error);
            }
        } else {
            String msg = "SNMP GET request to " + host + " did not return any data";
            if (logger.isDebugEnabled()) {
                logger.debug(msg);
            }
            throw new RuntimeException(msg);
        }
    }
}
