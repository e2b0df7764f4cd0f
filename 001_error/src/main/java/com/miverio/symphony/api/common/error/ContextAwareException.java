/*
 * Base unchecked exception that carries an error code, a context map and optional HTTP headers for
 * building detailed client error responses. The code and context are held by a per-instance
 * DefaultErrorContext bound to this exception. Each with* call stores its value there and returns
 * this same exception, so a chain such as throw new RateLimitExceeded().withErrorCode(code) fits
 * in one expression.
 */
package com.miverio.symphony.api.common.error;

import java.util.List;
import java.util.Map;

/**
 * Base class for all exceptions that should produce detailed error responses to the client
 */
public abstract class ContextAwareException extends RuntimeException implements ErrorContextProvider<ContextAwareException> {

    private static final long serialVersionUID = 4103024249999223845L;

    /**
     * Field initializers run after the superclass constructor in every constructor path, so the
     * delegate wraps this fully created instance.
     */
    private ErrorContextProvider<ContextAwareException> contextAware =
            new DefaultErrorContext<>(this);

    /**
     * Null until setHttpHeaders is called; the given map is stored as passed.
     */
    private Map<String, List<String>> httpHeaders;

    public ContextAwareException() {
    }

    public ContextAwareException(String message) {
        super(message);

    }

    public ContextAwareException(Throwable cause) {
        super(cause);
    }

    public ContextAwareException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ContextAwareException withErrorContext(Map<String, Object> context) {
        return contextAware.withErrorContext(context);
    }

    @Override
    public ContextAwareException withErrorContextEntry(String key, Object value) {
        return contextAware.withErrorContextEntry(key, value);
    }

    @Override
    public ContextAwareException withErrorCode(String errorCode) {
        return this.contextAware.withErrorCode(errorCode);
    }

    @Override
    public Map<String, Object> getErrorContext() {
        return this.contextAware.getErrorContext();
    }

    @Override
    public String getErrorCode() {
        return this.contextAware.getErrorCode();
    }

    /**
     * Getter for {@code httpHeaders}
     *
     * @return value for the httpHeaders
     */
    public Map<String, List<String>> getHttpHeaders() {
        return httpHeaders;
    }

    /**
     * Setter for {@code httpHeaders}
     */
    public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
