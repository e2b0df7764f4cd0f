/*
 * Holds an error code and context map on behalf of an exception, and each setter returns that
 * exception for chaining.
 */
package com.miverio.symphony.api.common.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultErrorContext<T extends RuntimeException & ErrorContextProvider<T>> implements ErrorContextProvider<T> {

    private Map<String, Object> errorContext;
    private String errorCode;

    private T exception;

    public DefaultErrorContext(T exception) {
        this.exception = exception;
    }

    @Override
    public T withErrorContext(Map<String, Object> context) {
        // Replaces any earlier entries with a copy of the given map, and a null map becomes an
        // empty one.
        errorContext = new HashMap<String, Object>(context == null ? Collections.<String, Object>emptyMap() : context);
        return exception;
    }

    @Override
    public T withErrorContextEntry(String key, Object value) {
        // The map is created lazily, so getErrorContext returns null until one of the two context
        // methods has been called.
        if (errorContext == null) {
            errorContext = new HashMap<String, Object>();
        }
        errorContext.put(key, value);
        return exception;
    }

    @Override
    public T withErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return exception;
    }

    @Override
    public Map<String, Object> getErrorContext() {
        // Returns the stored map itself, not a copy.
        return errorContext;
    }

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }
}
