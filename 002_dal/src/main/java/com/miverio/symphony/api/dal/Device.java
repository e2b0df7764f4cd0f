package com.miverio.symphony.api.dal;

/**
 * A device that Symphony talks to: configured through its properties and host, then initialized before use
 */
public interface Device {

    /**
     * Sets the device host or domain name (without protocol)
     *
     * @param host host name or address
     */
    void setHost(String host);

    /**
     * @return the device host or domain name
     */
    String getHost();

    /**
     * @return the address the device is reached at
     */
    String getAddress();

    /**
     * Initializes the device once its properties are set
     *
     * @throws Exception if the device cannot be initialized
     */
    void init() throws Exception;

    /**
     * Releases the resources of the device
     */
    void destroy();

    /**
     * @return the software version of the device
     * @throws Exception if the version cannot be retrieved
     */
    Version retrieveSoftwareVersion() throws Exception;
}
