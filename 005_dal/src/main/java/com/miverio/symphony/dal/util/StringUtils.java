package com.miverio.symphony.dal.util;

/**
 * String utilities.
 */
public final class StringUtils {

    /**
     * Tests if given String is null or empty string ("").
     *
     * @param string String to test.
     * @return <code>true</code> if given string is null or empty String, <code>false</code> otherwise.
     */
    public static final boolean isNullOrEmpty(String string) {
        return isNullOrEmpty(string, false);
    }

    /**
     * Tests if given String is null or empty string ("") or (optionally) if it contains only whitespace.
     *
     * @param string String to test.
     * @param trim   When <code>true</code>, returns <code>true</code> if given string is null or empty String or contains
     *               only whitespace
     * @return <code>true</code> if given string is null or empty String or (when <code>trim</code> is <code>true</code>)
     * if given string contains only whitespace, <code>false</code> otherwise.
     */
    public static final boolean isNullOrEmpty(String string, boolean trim) {
        // With trim set, a whitespace-only string such as "  " counts as empty; without it, only
        // "" does.
        return (string == null || (trim ? string.trim().isEmpty() : string.isEmpty()));
    }

    /**
     * Removes zero-code (NUL) characters from given String.
     *
     * @param string String to clean, may be null.
     * @return given String without zero-code characters, or null if given string is null.
     */
    public static final String removeZeroCodeCharacter(String string) {
        return string == null ? null : string.replace("\0", "");
    }
}
