/*
 * Concrete ContextAwareException with no state of its own; each constructor only forwards message
 * and cause, and error code, context and headers come from the base class.
 */
package com.miverio.symphony.api.common.error;

public class RateLimitExceeded extends ContextAwareException {

    private static final long serialVersionUID = -7493825820765069056L;

    public RateLimitExceeded() {

    }

    public RateLimitExceeded(String message) {
        super(message);
    }

    public RateLimitExceeded(Throwable cause) {
        super(cause);
    }

    public RateLimitExceeded(String message, Throwable cause) {
        super(message, cause);
    }
}
