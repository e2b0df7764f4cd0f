package com.miverio.symphony.api.common.error;

import java.util.Map;

/**
 * Wrapper exception that is being thrown if one of the passed arguments did not meet some of the validation rules.
 * The exception instance may additionally carry the name of the invalid parameter and its value, if any, as well as
 * the description of the constraint that has been violated with that particular value.
 *
 * @see ContextAwareException
 * @see InvalidArgumentConstraints
 */
public class InvalidArgumentException extends IllegalArgumentException
        implements ErrorContextProvider<InvalidArgumentException> {

    private static final long serialVersionUID = 944840690388670803L;

    /**
     * Extends IllegalArgumentException rather than ContextAwareException, so it needs its own
     * context holder. The overrides below only delegate to it.
     */
    private DefaultErrorContext<InvalidArgumentException> contextAware = new DefaultErrorContext<>(this);

    public InvalidArgumentException() {
        super();
    }

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public InvalidArgumentException withErrorContext(Map<String, Object> errorContext) {
        return contextAware.withErrorContext(errorContext);
    }

    @Override
    public InvalidArgumentException withErrorContextEntry(String key, Object value) {
        return contextAware.withErrorContextEntry(key, value);
    }

    @Override
    public InvalidArgumentException withErrorCode(String errorCode) {
        return contextAware.withErrorCode(errorCode);
    }

    @Override
    public Map<String, Object> getErrorContext() {
        return contextAware.getErrorContext();
    }

    @Override
    public String getErrorCode() {
        return contextAware.getErrorCode();
    }

    /**
     * Fills in all the details for an exception describing the exceptional situation when the argument is empty.
     *
     * @param argument argument name
     * @return this exception
     * @see InvalidArgumentConstraints#IS_EMPTY
     * @see InvalidArgumentException#withErrorContextEntry(String, Object)
     */
    public InvalidArgumentException withEmptyValueErrorContextEntry(String argument) {
        // The empty, null and not-supported helpers share the ARGUMENT and CONSTRAINT keys.
        // Calling a second helper on the same exception overwrites them, so the last call wins.
        return withErrorContextEntry(InvalidArgumentConstraints.Descriptors.ARGUMENT, argument)
                .withErrorContextEntry(InvalidArgumentConstraints.Descriptors.CONSTRAINT,
                        InvalidArgumentConstraints.IS_EMPTY.name());
    }

    /**
     * Fills in all the details for an exception describing the exceptional situation with a not supported value error.
     *
     * @param argument argument name
     * @param value the corresponding value that has not been supported
     *
     * @return this exception
     * @see InvalidArgumentConstraints#NOT_SUPPORTED_VALUE
     * @see InvalidArgumentException#withErrorContextEntry(String, Object)
     */
    public InvalidArgumentException withNotSupportedValueErrorContextEntry(String argument, Object value) {
        // Also sets ARGUMENT_VALUE, which the empty and null helpers never clear, so a later call
        // to either of them leaves this value in place. A null value is stored as null.
        return withErrorContextEntry(InvalidArgumentConstraints.Descriptors.ARGUMENT, argument)
                .withErrorContextEntry(InvalidArgumentConstraints.Descriptors.ARGUMENT_VALUE, value)
                .withErrorContextEntry(InvalidArgumentConstraints.Descriptors.CONSTRAINT,
                        InvalidArgumentConstraints.NOT_SUPPORTED_VALUE.name());
    }

    /**
     * Fills in all the details for an exception describing the exceptional situation when the argument is null.
     *
     * @param argument argument name
     * @return this exception
     * @see InvalidArgumentConstraints#IS_NULL
     * @see InvalidArgumentException#withErrorContextEntry(String, Object)
     */
    public InvalidArgumentException withNullValueErrorContextEntry(String argument) {
        // For argument "roomId" the context gets invalidArgument=roomId and constraint=IS_NULL.
        return withErrorContextEntry(InvalidArgumentConstraints.Descriptors.ARGUMENT, argument)
                .withErrorContextEntry(InvalidArgumentConstraints.Descriptors.CONSTRAINT,
                        InvalidArgumentConstraints.IS_NULL.name());
    }
}
