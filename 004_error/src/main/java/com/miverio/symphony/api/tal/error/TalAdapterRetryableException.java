package com.miverio.symphony.api.tal.error;

/**
 * Signals an adapter failure after which the operation may be retried.
 */
public class TalAdapterRetryableException extends TalAdapterException {
    /**
     * Must differ in meaning from the nonrecoverable kind; serialized instances stay readable only
     * while this value is unchanged.
     */
    public static final long serialVersionUID = 4031302694010647715L;

    /**
     * Constructs a new {@link TalAdapterRetryableException} object.
     */
    public TalAdapterRetryableException() {
        super();
    }

    /**
     * Constructs a new {@link TalAdapterRetryableException} object with the specified detail message.
     *
     * @param message the detail message
     */
    public TalAdapterRetryableException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link TalAdapterRetryableException} object with the specified cause.
     *
     * @param cause the cause of this {@link TalAdapterRetryableException}
     */
    public TalAdapterRetryableException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new {@link TalAdapterRetryableException} object with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of this {@link TalAdapterRetryableException}
     */
    public TalAdapterRetryableException(final String message, final Throwable cause) {
        // Callers may catch this type separately from the nonrecoverable kind to retry, so the
        // cause should be the transient failure itself.
        super(message, cause);
    }
}
