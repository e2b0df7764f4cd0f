/*
 * Enumerates entities that can conflict with a request, each paired with the key used to name it
 * in error context.
 */
package com.miverio.symphony.api.common.error;

/**
 * TODO: consider changing the location where the entity is created
 *
 */
public enum ConflictingEntity implements ErrorContextEntity<ConflictingEntity> {
    MEETINGS("conflictingMeetings"),
    MEETING_AUDIO_CONFERENCE("conflictingMeetingAudioConference");

    private String keyName;

    ConflictingEntity(String key) {
        keyName = key;
    }

    @Override
    public String key() {
        return keyName;
    }

    @Override
    public ConflictingEntity fromString(String key) {
        // Matches the constant name, so "MEETINGS" resolves but the key "conflictingMeetings"
        // yields null.
        return fromString(key, ConflictingEntity.class);
    }
}
