package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.api.dal.dto.control.ConnectionState;

/**
 * Connection Status DTO.
 *
 * Data Transfer Object for connection status/state
 */
public class ConnectionStatus {

    /**
     * Starts Unknown, with timestamp 0 and no error.
     */
    private ConnectionState connectionState = ConnectionState.Unknown;
    private long lastTimestamp;
    private Throwable lastError;

    /**
     * Make a copy of this object
     *
     * @return a new object of the same type
     */
    public ConnectionStatus copyOf() {
        ConnectionStatus statusCopy = new ConnectionStatus();
        statusCopy.setConnectionState(getConnectionState());
        // Goes through getLastError, so the copy keeps the error only when the state is Failed;
        // otherwise the stored error is dropped.
        statusCopy.setLastError(getLastError());
        statusCopy.setLastTimestamp(getLastTimestamp());
        return statusCopy;
    }

    /**
     * Retrieves {@code connectionState}
     *
     * @return value of {@link #connectionState}
     */
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Retrieves {@code lastError}, only when the connection state is {@link ConnectionState#Failed}
     *
     * @return value of {@link #lastError}, or null if the connection has not failed
     */
    public Throwable getLastError() {
        // The error is kept but hidden while the state is not Failed. Setting Failed again
        // re-exposes the older error unless it has been replaced.
        if (connectionState == ConnectionState.Failed) {
            return lastError;
        }
        return null;
    }

    /**
     * Retrieves {@code lastTimestamp}
     *
     * @return value of {@link #lastTimestamp}
     */
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Sets {@code connectionState}
     *
     * @param connectionState new value of {@link #connectionState}
     */
    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Sets {@code lastError}
     *
     * @param lastError new value of {@link #lastError}
     */
    public void setLastError(Throwable lastError) {
        this.lastError = lastError;
    }

    /**
     * Sets {@code lastTimestamp}
     *
     * @param lastTimestamp new value of {@link #lastTimestamp}
     */
    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
}
