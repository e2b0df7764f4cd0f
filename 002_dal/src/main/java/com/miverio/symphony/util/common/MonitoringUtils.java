package com.miverio.symphony.util.common;

/**
 * Monitoring helpers, looked up by name from the monitoring DTOs
 */
public final class MonitoringUtils {

    private MonitoringUtils() {
    }

    /**
     * Parses a frame size of format "{WIDTH}x{HEIGHT}", e.g. "1920x1080"
     *
     * @param frameSize frame size text
     * @return {width, height}
     */
    public static Integer[] parseFrameSize(String frameSize) {
        // Spaces around either number are trimmed, so " 1280 x 720 " gives {1280, 720}. A missing
        // lowercase 'x' throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] parts = frameSize.trim().split("x");
        return new Integer[] {Integer.valueOf(parts[0].trim()), Integer.valueOf(parts[1].trim())};
    }
}
