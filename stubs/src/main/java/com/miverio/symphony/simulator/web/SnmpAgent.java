package com.miverio.symphony.simulator.web;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * STAND-IN, not part of the product: a small SNMP agent (v1 and v2c, community "public") on 127.0.0.1 that
 * answers GET requests for the system group values of simulator-data.json, and sysUpTime since its start.
 * An unknown OID is answered as an agent does: noSuchName (v1) or noSuchObject (v2c).
 */
class SnmpAgent implements CommandResponder {

    private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
    private static final String COMMUNITY = "public";

    private final Map<OID, String> values = new TreeMap<>();
    private final long startTime = System.currentTimeMillis();
    private final Snmp snmp;

    SnmpAgent(int port, Map<String, String> data) throws IOException {
        data.forEach((oid, value) -> values.put(new OID(oid), value));
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
        snmp = new Snmp(transport);
        snmp.addCommandResponder(this);
        transport.listen();
    }

    void close() {
        try {
            snmp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Only GET is answered. GETNEXT, GETBULK and SET get no reply, unlike a full SNMP agent,
        // which answers them, so a walk times out.
        if (request == null || request.getType() != PDU.GET
                || !COMMUNITY.equals(new String(event.getSecurityName()))) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == org.snmp4j.mp.MessageProcessingModel.MPv1;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding binding = response.get(i);
            if (SYS_UP_TIME.equals(binding.getOid())) {
                binding.setVariable(new TimeTicks((System.currentTimeMillis() - startTime) / 10));
            } else if (values.containsKey(binding.getOid())) {
                binding.setVariable(new OctetString(values.get(binding.getOid())));
            } else if (v1) {
                // v1 answers noSuchName with the first failing index; the bindings before it keep their values
                response.setErrorStatus(SnmpConstants.SNMP_ERROR_NO_SUCH_NAME);
                response.setErrorIndex(i + 1);
                break;
            } else {
                binding.setVariable(Null.noSuchObject);
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            // the manager gets no answer and times out
        }
    }
}
