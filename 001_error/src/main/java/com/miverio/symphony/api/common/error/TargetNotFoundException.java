package com.miverio.symphony.api.common.error;

import java.util.Collections;
import java.util.Map;

/**
 * Wrapper exception that is being thrown if the requested resource has not been found. See
 * {@link ContextAwareException} for details on the exception mechanism.
 *
 * @see ContextAwareException
 * @see ErrorContextEntity
 */
public class TargetNotFoundException extends ContextAwareException {

	private static final long serialVersionUID = 8585431748044496359L;

	public TargetNotFoundException() {
        super();
    }

    public TargetNotFoundException(String message) {
        super(message);
    }

    public TargetNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Adds the given map of target identifiers to the error context using the given key, usually the entity name
     * as a key and the missing identifiers as the value.
     *
     * @param target entity name
     * @param targetIdentifiers a map of a (name, value) pair, the names of which are the corresponding entity field names.
     * @return this exception
     */
    public ContextAwareException withTargetNotFoundContextEntry(String target, Map<String, Object> targetIdentifiers) {
        // Stores the caller's map itself, so later changes to it show in the context. A second
        // call with the same target replaces the earlier entry. Returns the parent type, so
        // chained calls lose the subtype.
        return super.withErrorContextEntry(target, targetIdentifiers);
    }

    /**
     * Attaches to the current error context a pair consisting of the target name as a key and a (name, value)
     * attribute by which the target has been identified as the value.
     *
     * @param target entity name
     * @param targetIdentifier the name of the identifying attribute
     * @param targetIdentifierValue the value of the identifying attribute
     * @return this exception
     */
    public ContextAwareException withTargetNotFoundContextEntry(String target, String targetIdentifier, Object targetIdentifierValue) {
        // ("room", "id", 42) stores room={id=42}. The inner map cannot be modified.
        return super.withErrorContextEntry(target, Collections.singletonMap(targetIdentifier, targetIdentifierValue));
    }
}
