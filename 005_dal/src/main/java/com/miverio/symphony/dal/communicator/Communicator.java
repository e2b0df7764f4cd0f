package com.miverio.symphony.dal.communicator;

/**
 * Communicator Interface.
 *
 * Interface for control and metadata service communicators
 */
public interface Communicator {

    /**
     * Establish communication initializing communicator (if not done before) and perform authentication (if required)
     *
     * @throws Exception if connecting fails
     */
    void connect() throws Exception;

    /**
     * Destroy communicator releasing resources and subsequently reset its internal state
     *
     * @throws Exception if disconnecting fails
     */
    void disconnect() throws Exception;

    /**
     * Retrieve current connection status
     *
     * @return connection status
     */
    ConnectionStatus getConnectionStatus();

}
