package com.miverio.symphony.dal.util;

import java.net.InetAddress;

/**
 * ICMP utilities.
 */
public final class IcmpUtils {

    /**
     * Sends one ICMP echo request (through {@link InetAddress#isReachable(int)}) to the given host.
     *
     * @param host    host name or address to ping.
     * @param timeout time to wait for the reply, in milliseconds.
     * @return the round-trip time in milliseconds, or {@code timeout} when no reply came in time.
     */
    public static int executePingRequest(String host, int timeout) {
        try {
            // nanoTime is used because it is unaffected by wall-clock adjustments during the wait.
            long start = System.nanoTime();
            if (InetAddress.getByName(host).isReachable(timeout)) {
                // Nanoseconds are truncated to whole milliseconds, so 2_400_000 ns gives 2.
                int rtt = (int) ((System.nanoTime() - start) / 1_000_000L);
                // A reply that took the whole timeout counts as none
                return Math.min(rtt, timeout);
            }
        } catch (Exception e) {
            // unknown host or network error: no reply
        }
        // A failed lookup and a missed reply both return timeout, so callers cannot tell them
        // apart.
        return timeout;
    }

    /**
     * Private constructor to prevent instantiating this utility class.
     */
    private IcmpUtils() {
    }
}
