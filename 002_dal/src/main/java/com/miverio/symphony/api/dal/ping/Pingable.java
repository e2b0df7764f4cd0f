package com.miverio.symphony.api.dal.ping;

/**
 * A device that can be pinged
 */
public interface Pingable {

    /**
     * @return round-trip time in milliseconds; the ping timeout when no reply came
     * @throws Exception if the device cannot be pinged
     */
    int ping() throws Exception;
}
