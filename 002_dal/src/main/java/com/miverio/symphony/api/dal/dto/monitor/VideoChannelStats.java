package com.miverio.symphony.api.dal.dto.monitor;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

/**
 * DTO for the video channel statistics
 */
public class VideoChannelStats extends ChannelStats {
    /**
     * Kept fixed so serialized instances stay readable after this class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(VideoChannelStats.class.getName());
    /**
     * MONITORING_UTILS_CLASSNAME constant value
     */
    private static final String MONITORING_UTILS_CLASSNAME = "com.miverio.symphony.util.common.MonitoringUtils";

    /**
     * MONITORING_UTILS_PARSE_FRAMESIZE_METHOD constant value
     */
    private static final String MONITORING_UTILS_PARSE_FRAMESIZE_METHOD = "parseFrameSize";

    /**
     * frameRateRx field holding framerate rx value
     */
    private Float frameRateRx;

    /**
     * frameRateTx field holding framerate tx value
     */
    private Float frameRateTx;

    /**
     * frameSizeRx field holding frame size rx value
     */
    private String frameSizeRx;

    /**
     * frameSizeTx field holding frame size tx value
     */
    private String frameSizeTx;

    /**
     * frameSizeRxWidth field holding frame size rx width value
     */
    private Integer frameSizeRxWidth;

    /**
     * frameSizeRxHeight field holding frame size rx height value
     */
    private Integer frameSizeRxHeight;

    /**
     * frameSizeTxWidth field holding frame size tx width value
     */
    private Integer frameSizeTxWidth;

    /**
     * frameSizeTxHeight field holding frame size tx height value
     */
    private Integer frameSizeTxHeight;

    /**
     * Retrieves {@link #frameRateRx}
     *
     * @return value of {@link #frameRateRx}
     */
    public Float getFrameRateRx() {
        return frameRateRx;
    }

    /**
     * Sets {@link #frameRateRx} value (rounded to nearest integer value)
     *
     * @param frameRateRx new value of {@link #frameRateRx}
     */
    public void setFrameRateRx(Float frameRateRx) {
        // Null clears the rate; any other value is rounded half up to a whole number, e.g. 29.97
        // is stored as 30.0 and 24.4 as 24.0.
        if (frameRateRx != null) {
            // Math.round on a float yields an int, hence the cast back; NaN is stored as 0.0.
            this.frameRateRx = (float) Math.round(frameRateRx);
        } else {
            this.frameRateRx = null;
        }
    }

    /**
     * Retrieves {@link #frameRateTx}
     *
     * @return value of {@link #frameRateTx}
     */
    public Float getFrameRateTx() {
        return frameRateTx;
    }

    /**
     * Sets {@link #frameRateTx} value (rounded to nearest integer value)
     *
     * @param frameRateTx new value of {@link #frameRateTx}
     */
    public void setFrameRateTx(Float frameRateTx) {
        // Same rounding as the receive rate, e.g. 59.94 is stored as 60.0.
        if (frameRateTx != null) {
            this.frameRateTx = (float) Math.round(frameRateTx);
        } else {
            this.frameRateTx = null;
        }
    }

    /**
     * Retrieves {@link #frameSizeRx}.
     * Will return concatenated frameSizeRxWidth x frameSizeRxHeight if frameSizeRx is null
     *
     * @return value of {@link #frameSizeRx}
     */
    public String getFrameSizeRx() {
        // A stored string wins; the joined pair is used only when the string is null and both
        // parts are set, e.g. 1280 and 720 give "1280x720".
        if (frameSizeRx == null && frameSizeRxWidth != null && frameSizeRxHeight != null) {
            return joinWidthAndHeight(frameSizeRxWidth, frameSizeRxHeight);
        }
        return frameSizeRx;
    }

    /**
     * Sets {@link #frameSizeRx} value
     *
     * @param frameSizeRx new value of {@link #frameSizeRx}
     */
    public void setFrameSizeRx(String frameSizeRx) {
        this.frameSizeRx = frameSizeRx;
        // width and height parsed from an earlier string are parsed again from this one
        this.frameSizeRxWidth = this.frameSizeRxHeight = null;
    }

    /**
     * Set {@link #frameSizeRxWidth} and {@link #frameSizeRxHeight} values
     *
     * @param frameSizeRxWidth new value of {@link #frameSizeRxWidth}
     * @param frameSizeRxHeight new value of {@link #frameSizeRxHeight}
     */
    public void setFrameSizeRx(Integer frameSizeRxWidth, Integer frameSizeRxHeight) {
        // getFrameSizeRx reports these only while frameSizeRx is null, and setting that string to
        // null also clears them, so clear the string first and set the pair after.
        this.frameSizeRxWidth = frameSizeRxWidth;
        this.frameSizeRxHeight = frameSizeRxHeight;
    }

    /**
     * Retrieves {@link #frameSizeTx}.
     * Will return concatenated frameSizeTxWidth x frameSizeTxHeight if frameSizeTx is null
     *
     * @return value of {@link #frameSizeTx}
     */
    public String getFrameSizeTx() {
        if (frameSizeTx == null && frameSizeTxWidth != null && frameSizeTxHeight != null) {
            return joinWidthAndHeight(frameSizeTxWidth, frameSizeTxHeight);
        }
        return frameSizeTx;
    }

    /**
     * Sets {@link #frameSizeTx} value
     *
     * @param frameSizeTx new value of {@link #frameSizeTx}
     */
    public void setFrameSizeTx(String frameSizeTx) {
        this.frameSizeTx = frameSizeTx;
        // width and height parsed from an earlier string are parsed again from this one
        this.frameSizeTxWidth = this.frameSizeTxHeight = null;
    }

    /**
     * Set {@link #frameSizeTxWidth} and {@link #frameSizeTxHeight} values
     *
     * @param frameSizeTxWidth new value of {@link #frameSizeTxWidth}
     * @param frameSizeTxHeight new value of {@link #frameSizeTxHeight}
     */
    public void setFrameSizeTx(Integer frameSizeTxWidth, Integer frameSizeTxHeight) {
        // Same order as the receive pair: clear frameSizeTx first, or setting it later wipes this
        // pair.
        this.frameSizeTxWidth = frameSizeTxWidth;
        this.frameSizeTxHeight = frameSizeTxHeight;
    }

    /**
     * Retrieves {@code {@link #frameSizeRxWidth}}
     *
     * @return value of {@link #frameSizeRxWidth}
     */
    public Integer getFrameSizeRxWidth() {
        // Lazy parse; one parse fills both width and height and replaces a height that was set
        // directly.
        if (frameSizeRxWidth == null && frameSizeRx != null) {
            parseFrameSizeRx();
        }
        return frameSizeRxWidth;
    }

    /**
     * Sets {@code frameSizeRxWidth}
     *
     * @param frameSizeRxWidth the {@code Integer} field
     */
    public void setFrameSizeRxWidth(Integer frameSizeRxWidth) {
        // Leaves the string and the height as they are; a null here with the string set makes the
        // next read parse again.
        this.frameSizeRxWidth = frameSizeRxWidth;
    }

    /**
     * Retrieves {@code {@link #frameSizeRxHeight}}
     *
     * @return value of {@link #frameSizeRxHeight}
     */
    public Integer getFrameSizeRxHeight() {
        // Same lazy parse; it also replaces the width.
        if (frameSizeRxHeight == null && frameSizeRx != null) {
            parseFrameSizeRx();
        }
        return frameSizeRxHeight;
    }

    /**
     * Sets {@code frameSizeRxHeight}
     *
     * @param frameSizeRxHeight the {@code Integer} field
     */
    public void setFrameSizeRxHeight(Integer frameSizeRxHeight) {
        this.frameSizeRxHeight = frameSizeRxHeight;
    }

    /**
     * Retrieves {@code {@link #frameSizeTxWidth}}
     *
     * @return value of {@link #frameSizeTxWidth}
     */
    public Integer getFrameSizeTxWidth() {
        // Lazy parse of the transmit string; fills both transmit parts.
        if (frameSizeTxWidth == null && frameSizeTx != null) {
            parseFrameSizeTx();
        }
        return frameSizeTxWidth;
    }

    /**
     * Sets {@code frameSizeTxWidth}
     *
     * @param frameSizeTxWidth the {@code Integer} field
     */
    public void setFrameSizeTxWidth(Integer frameSizeTxWidth) {
        this.frameSizeTxWidth = frameSizeTxWidth;
    }

    /**
     * Retrieves {@code {@link #frameSizeTxHeight}}
     *
     * @return value of {@link #frameSizeTxHeight}
     */
    public Integer getFrameSizeTxHeight() {
        // Same lazy parse; it also replaces the transmit width.
        if (frameSizeTxHeight == null && frameSizeTx != null) {
            parseFrameSizeTx();
        }
        return frameSizeTxHeight;
    }

    /**
     * Sets {@code frameSizeTxHeight}
     *
     * @param frameSizeTxHeight the {@code Integer} field
     */
    public void setFrameSizeTxHeight(Integer frameSizeTxHeight) {
        this.frameSizeTxHeight = frameSizeTxHeight;
    }

    /**
     * Split string of format "{WIDTH}x{HEIGHT}" to {@code BiConsumer<Integer, Integer>} using
     * {@code com.miverio.symphony.util.common.MonitoringUtils#parseFrameSize(String)} via reflection
     *
     * As this is a method from a dependency, the classname/method may not always be present.
     * Thus, failures are only logged as a warning
     *
     * @param frameSize string value in format "{WIDTH}x{HEIGHT}"
     * @param frameSizesConsumer {@code BiConsumer<Integer, Integer>} consumer that will be used to store the parsed frame size
     */
    protected void parseFrameSize(String frameSize, BiConsumer<Integer, Integer> frameSizesConsumer) {
        // The class and method are looked up by name on every call, so nothing is loaded until a
        // width or height is read with no stored value.
        try {
            Class<?> clazz = Class.forName(MONITORING_UTILS_CLASSNAME);
            // Finds only a method declared on that class with one String parameter; invoking it
            // with a null target requires it to be static.
            Method parseFrameSizeMethod = clazz.getDeclaredMethod(MONITORING_UTILS_PARSE_FRAMESIZE_METHOD, String.class);
            // The result must be an Integer array; another type, a null, or fewer than two
            // elements throws, and the catch below turns that into a warning.
            Integer[] frameSizes = (Integer[]) parseFrameSizeMethod.invoke(null, frameSize);

            // The consumer runs only after a full parse, so on failure both fields stay null and
            // every later read parses and logs again.
            frameSizesConsumer.accept(frameSizes[0], frameSizes[1]);
        } catch (Exception e) {
            // Catching Exception also covers errors thrown inside the parse method, which arrive
            // wrapped in InvocationTargetException.
            logger.warning("Failed to parse frame size '" + frameSize + "' due to: " + e);
        }
    }

    /**
     * Attempts to parse {@link #frameSizeRx} by {@link #parseFrameSize} that assigns
     * {@link #frameSizeRxWidth} and {@link #frameSizeRxHeight} respectively
     */
    private void parseFrameSizeRx() {
        // Writes the fields directly, not through the setters, so frameSizeRx is kept.
        parseFrameSize(this.frameSizeRx, (width, height) -> {
            this.frameSizeRxWidth = width;
            this.frameSizeRxHeight = height;
        });
    }

    /**
     * Attempts to parse {@link #frameSizeTx} by {@link #parseFrameSize} that assigns
     * {@link #frameSizeTxWidth} and {@link #frameSizeTxHeight} respectively
     */
    private void parseFrameSizeTx() {
        parseFrameSize(this.frameSizeTx, (width, height) -> {
            this.frameSizeTxWidth = width;
            this.frameSizeTxHeight = height;
        });
    }

    /**
     * Utility method to combine width and height into one string of format {WIDTH}x{HEIGHT}
     *
     * @param width - value to set
     * @param height - value to set
     * @return combined frame size string
     */
    private static final String joinWidthAndHeight(Integer width, Integer height) {
        // Both callers check both parts for null first, so %d always gets a number here.
        return String.format("%dx%d", width, height);
    }
}
