/*
 * Fluent contract for attaching an error code and context to an exception; each setter returns the
 * exception type T for chaining.
 */
package com.miverio.symphony.api.common.error;

import java.util.Map;

public interface ErrorContextProvider<T extends RuntimeException & ErrorContextProvider<T>> {

    T withErrorContext(Map<String, Object> context);

    T withErrorContextEntry(String key, Object value);

    T withErrorCode(String errorCode);

    Map<String, Object> getErrorContext();

    String getErrorCode();
}
