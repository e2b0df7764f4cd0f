package com.miverio.symphony.api.dal.error;

/**
 * Unchecked exception thrown when a device or one of its resources cannot be reached
 */
public class ResourceNotReachableException extends RuntimeException {
    /**
     * Being unchecked, it propagates through methods without a throws clause for it.
     */
    private static final long serialVersionUID = 1L;

    public ResourceNotReachableException(String message) {
        super(message);
    }

    public ResourceNotReachableException(String message, Throwable cause) {
        super(message, cause);
    }
}
