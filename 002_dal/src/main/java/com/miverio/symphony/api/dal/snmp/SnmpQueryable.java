package com.miverio.symphony.api.dal.snmp;

import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;

import java.util.Collection;

/**
 * A device that answers SNMP GET requests
 */
public interface SnmpQueryable {

    /**
     * @param snmpOids OIDs to request
     * @return one entry per OID with its value
     * @throws Exception if the request fails
     */
    Collection<SnmpEntry> querySnmp(Collection<String> snmpOids) throws Exception;
}
