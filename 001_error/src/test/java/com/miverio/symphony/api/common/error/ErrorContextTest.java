/*
 * Checks the fluent error-context API of the exception types. Each `with...` call returns the same
 * exception, so calls chain and the results are read back from the original reference. One test
 * builds a plain context map, one adds invalid-argument constraint entries and one adds
 * target-not-found entries. Each test also looks at the error code, and the last one resolves
 * entity names.
 */
package com.miverio.symphony.api.common.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ErrorContextTest {

    @Test
    void contextAwareExceptionChainsContextEntriesAndErrorCode() {
        Map<String, Object> context = new HashMap<>();
        context.put("roomId", 7);
        RateLimitExceeded e = new RateLimitExceeded("slow down");
        assertNull(e.getErrorContext());

        // The test expects `withErrorContext` to copy the map, so the later `put` of "later" must
        // not appear in the exception's context.
        ContextAwareException chained = e.withErrorContext(context).withErrorContextEntry("limit", 10).withErrorCode("RATE");
        context.put("later", true);

        assertSame(e, chained);
        assertEquals("RATE", e.getErrorCode());
        assertEquals(Map.of("roomId", 7, "limit", 10), e.getErrorContext());
        // A null context is expected to give an empty map, not null.
        assertEquals(Collections.emptyMap(), new RateLimitExceeded().withErrorContext(null).getErrorContext());
    }

    @Test
    void invalidArgumentExceptionChainsConstraintEntriesAndErrorCode() {
        // The not-supported entry sets the argument "mode" with value "x". The null-value entry
        // then replaces the argument with "roomId" and the constraint with IS_NULL. The value "x"
        // from the first call is expected to remain.
        InvalidArgumentException e = new InvalidArgumentException("bad")
                .withNotSupportedValueErrorContextEntry("mode", "x")
                .withNullValueErrorContextEntry("roomId")
                .withErrorCode("INVALID");

        assertEquals("INVALID", e.getErrorCode());
        assertEquals("roomId", e.getErrorContext().get(InvalidArgumentConstraints.Descriptors.ARGUMENT));
        assertEquals("IS_NULL", e.getErrorContext().get(InvalidArgumentConstraints.Descriptors.CONSTRAINT));
        assertEquals("x", e.getErrorContext().get(InvalidArgumentConstraints.Descriptors.ARGUMENT_VALUE));
    }

    @Test
    void targetNotFoundEntriesAndEntityLookup() {
        TargetNotFoundException e = new TargetNotFoundException("missing");
        e.withTargetNotFoundContextEntry("room", "id", 42).withErrorCode("NOT_FOUND");

        // Each target-not-found entry is stored under its entity key as a one-entry map of field
        // to value, here "room" mapped to {id=42}.
        assertEquals(Collections.singletonMap("id", 42), e.getErrorContext().get("room"));
        assertEquals("NOT_FOUND", e.getErrorCode());
        // The lookup is called on one constant but resolves any name; an unknown name gives null
        // instead of throwing.
        assertSame(InvalidEntity.ROOM, InvalidEntity.ACCOUNT.fromString("ROOM"));
        assertNull(InvalidEntity.ACCOUNT.fromString("invalidRoom"));
    }
}
