package com.miverio.symphony.api.common.error;

/**
 * Wrapper exception that is being thrown if the requested resource has not been modified since it was last
 * retrieved (HTTP 304). See {@link ContextAwareException} for details on the exception mechanism.
 *
 * @see ContextAwareException
 */
public class NotModifiedException extends ContextAwareException {

	/**
	 * The serialized form is versioned by hand here, independent of the fields added by
	 * ContextAwareException.
	 */
	private static final long serialVersionUID = 1L;

	public NotModifiedException() {
        super();
    }

    /**
     * The constructors only pass through to ContextAwareException. Error code and context are
     * attached afterwards through the with* methods.
     */
    public NotModifiedException(String message) {
        super(message);
    }

    public NotModifiedException(String message, Throwable cause) {
        super(message, cause);
    }
}
