package com.miverio.symphony.api.dal.dto.control;

/**
 * Protocol enumeration for external participant
 */
public enum Protocol {
    /**
     * ISDN protocol
     */
    ISDN,
    /**
     * H.323 protocol
     */
    H323,
    /**
     * SIP protocol
     */
    SIP;
}
