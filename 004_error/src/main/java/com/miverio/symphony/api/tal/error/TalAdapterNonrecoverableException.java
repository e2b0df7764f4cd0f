package com.miverio.symphony.api.tal.error;

/**
 * Signals an adapter failure that cannot be recovered from.
 */
public class TalAdapterNonrecoverableException extends TalAdapterException {
    /**
     * Declared public, unlike the usual private form, so other code can read this serialization
     * version; changing it breaks reading of instances serialized before.
     */
    public static final long serialVersionUID = 2440989339253387652L;

    /**
     * Constructs a new {@link TalAdapterNonrecoverableException} object.
     */
    public TalAdapterNonrecoverableException() {
        super();
    }

    /**
     * Constructs a new {@link TalAdapterNonrecoverableException} object with the specified detail message.
     *
     * @param message the detail message
     */
    public TalAdapterNonrecoverableException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link TalAdapterNonrecoverableException} object with the specified cause.
     *
     * @param cause the cause of this {@link TalAdapterNonrecoverableException}
     */
    public TalAdapterNonrecoverableException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@link TalAdapterNonrecoverableException} object with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of this {@link TalAdapterNonrecoverableException}
     */
    public TalAdapterNonrecoverableException(final String message, final Throwable cause) {
        // Keeping the cause preserves the underlying stack trace, which helps decide why the
        // failure was judged permanent rather than retryable.
        super(message, cause);
    }
}
