/*
 * Enumerates entities that can make a request invalid, pairing each constant with the key that
 * names it in error context.
 */
package com.miverio.symphony.api.common.error;

/**
 * TODO: consider changing the location where the entity is created
 */
public enum InvalidEntity implements ErrorContextEntity<InvalidEntity> {
    ACCOUNT("invalidAccount"),
    USER("invalidUser"),
    USER_PRODUCER("invalidProducer"),
    USER_OWNER("invalidOwner"),
    USER_PARTICIPANT("invalidParticipant"),
    USER_REQUESTOR("invalidRequestor"),
    USER_CREATOR("invalidCreator"),
    LOCATION("invalidLocation"),
    ROOM("invalidRoom"),
    ROOMS("invalidRooms"),
    DEVICE("invalidDevice"),
    VMR("invalidVmr"),
    MEETING("invalidMeeting"),
    MEETING_PARENT("invalidParentMeeting"),
    MEETING_RECURRENT("invalidRecurrentMeeting");

    private String keyName;

    InvalidEntity(String key) {
        keyName = key;
    }

    @Override
    public String key() {
        return keyName;
    }

    @Override
    public InvalidEntity fromString(String key) {
        // Looks up by constant name, so "USER_OWNER" gives USER_OWNER while its key "invalidOwner"
        // gives null; callers need an existing constant to call it.
        return fromString(key, InvalidEntity.class);
    }
}
