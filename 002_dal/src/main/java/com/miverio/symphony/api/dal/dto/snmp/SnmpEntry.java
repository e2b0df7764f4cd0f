/*
 * An immutable pair of an OID and its value as text; `toString` writes it as "oid=value".
 */
package com.miverio.symphony.api.dal.dto.snmp;

/**
 * One SNMP value, keyed by its OID
 */
public class SnmpEntry {
    private final String oid;
    private final String value;

    public SnmpEntry(String oid, String value) {
        this.oid = oid;
        this.value = value;
    }

    public String getOid() {
        return oid;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return oid + "=" + value;
    }
}
