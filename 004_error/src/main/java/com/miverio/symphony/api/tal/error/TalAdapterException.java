package com.miverio.symphony.api.tal.error;

/**
 * Base class for exceptions thrown by TAL adapter implementations.
 */
public abstract class TalAdapterException extends Exception {

    /**
     * Constructs a new {@link TalAdapterException} object.
     */
    public TalAdapterException() {
        // Because the class is abstract, this constructor runs only through a subclass, so callers
        // choose between the retryable and the nonrecoverable kind.
        super();
    }

    /**
     * Constructs a new {@link TalAdapterException} object with the specified detail message.
     *
     * @param message the detail message
     */
    public TalAdapterException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link TalAdapterException} object with the specified cause.
     *
     * @param cause the cause of this {@link TalAdapterException}
     */
    public TalAdapterException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@link TalAdapterException} object with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of this {@link TalAdapterException}
     */
    public TalAdapterException(final String message, final Throwable cause) {
        // Extending Exception makes every subclass checked, so adapter methods must declare or
        // catch them.
        super(message, cause);
    }
}
