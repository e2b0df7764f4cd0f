/*
 * Contract for enums naming error-context entities, with a default lookup that returns the
 * constant whose name matches, or null.
 */
package com.miverio.symphony.api.common.error;

public interface ErrorContextEntity<T extends Enum<T>> {

    String key();
    T fromString(String key);

    default T fromString(String keyName, Class<T> c) {
        T[] enums = c.getEnumConstants();

        for (T e: enums)
            if (e.name().equals(keyName))
                return e;
        return null;
    }
}
