package com.miverio.symphony.api.common.error;

/**
 * Validation constraints to apply to {@link #InvalidArgumentException}
 * to provide details about the invalid arguments
 */
public enum InvalidArgumentConstraints {
    /**
     * @deprecated The argument should never be null
     */
    @Deprecated
    IS_NULL,
    /**
     * @deprecated This constraint is related to string/array types, however the exact purpose is a bit vague.
     * The constraint indicates invalid empty string or empty array/list argument.
     */
    @Deprecated
    IS_EMPTY,
    /**
     * Constraint that might be applicable when the service doesn't yet support
     * a (potentially valid) value.
     */
    NOT_SUPPORTED_VALUE,
    /**
     * String argument is not a valid email address
     */
    MALFORMED_EMAIL,
    /**
     * Invalid service request includes a reference to an object that doesn't exist
     */
    OBJECT_DOES_NOT_EXIST,
    /**
     * The request must denote valid date range, i.e. the start date cannot be past the end date.
     * Violators of this constraint should contain all of the following attributes in the invalid parameters:
     * <ul>
     *   <li>{@link Descriptors.ARGUMENT} - invalid argument name</li>
     *   <li>{@link Descriptors.ARGUMENT_VALUE} - invalid argument value</li>
     *   <li>{@link Descriptors.CONSTRAINT} - validation constraint violated</li>
     *   <li>{@link Descriptors.ENTITY} - entity related to the request</li>
     *   <li>{@link Descriptors.ENTITY_ID} - id of the entity related to the request</li>
     * </ul>
     */
    INVALID_DATE_RANGE,
    /**
     * A supplied value didn't meet the unique constraint.
     * Violators of this constraint should contain all of the following attributes in the invalid parameters:
     * <ul>
     *   <li>{@link Descriptors.ARGUMENT} - invalid argument name</li>
     *   <li>{@link Descriptors.ARGUMENT_VALUE} - invalid argument value</li>
     * </ul>
     *
     */
    NOT_UNIQUE_VALUE,
    /**
     * The value we are trying to update is not marked as updatable.
     * Violators of this constraint should contain all of the following attributes in the invalid parameters:
     * <ul>
     *   <li>{@link Descriptors.ARGUMENT} - invalid argument name</li>
     *   <li>{@link Descriptors.ARGUMENT_VALUE} - invalid argument value</li>
     * </ul>
     */
    NOT_UPDATABLE_VALUE,
    /**
     * The argument might be valued null or empty. Such value is not allowed.
     * Violators of this constraint should contain for following attributes in the invalid parameters:
     * <ul>
     *   <li>{@link Descriptors.ARGUMENT} - invalid argument name</li>
     * </ul>
     */
    NULL_OR_EMPTY_VALUE;

    /**
     * Names of the parameter descriptors used in the ErrorResponse
     */
    public interface Descriptors {
        /**
         * Name of the argument in an invalid service request
         */
        public static final String ARGUMENT = "invalidArgument";
        /**
         * Value of the argument in an invalid service request
         */
        public static final String ARGUMENT_VALUE = "invalidValue";
        /**
         * Name of the constraint violated by the argument value in an invalid service request
         */
        public static final String CONSTRAINT = "constraint";
        /**
         * Related service entity responsible for triggering the {@link #CONSTRAINT}
         * in an invalid service request
         */
        public static final String ENTITY = "entity";
        /**
         * Id of the entity related to the {@link #CONSTRAINT} in an invalid service request
         */
        public static final String ENTITY_ID = "entityId";
    }
}
