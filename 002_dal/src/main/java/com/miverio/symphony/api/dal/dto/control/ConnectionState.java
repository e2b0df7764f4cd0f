package com.miverio.symphony.api.dal.dto.control;

/**
 * State of a communicator's connection to its device
 */
public enum ConnectionState {
    /**
     * Renaming a constant changes the text that name() and valueOf use.
     */
    Unknown,
    Connected,
    Disconnected,
    Failed
}
