/*
 * Describes a meeting room as a mutable bean with an optional UUID, name, external identifier and
 * dial-in flag. These are filled through setters or through two factory methods that each set one
 * identifying field. Equality and hashing cover all four fields, so a room built from only an
 * external identifier equals another only if every other field matches too, nulls included.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * Represents Symphony SAL meeting room
 *
 */
@ApiModel(description = "Represents Symphony SAL meeting room")
public class Room {

    @ApiModelProperty(position = 1, required = true, example = "02ba2478-89fc-43b3-911b-51548ee50fea", notes = "an unique room ID")
    private UUID id;

    @ApiModelProperty(position = 2, example = "Room1408-2", notes = " a Room name")
    private String name;

    @ApiModelProperty(position = 3, example = "external.room@domain.com", notes = "a room external identifier, i.e. from Microsoft Exchange")
    private String externalId;

    /**
     * A Boolean rather than a boolean, so an unset value stays null and is distinct from false in
     * equality and in the text form.
     */
    @ApiModelProperty(position = 4, example = "true", notes="property which is controls whether to set Audio Bridge to be used for this room")
    private Boolean dialIn;

    public Room() {
    }

    public Room(UUID roomId) {
        this.id = roomId;
    }

    public Boolean getDialIn() {
        return dialIn;
    }

    public void setDialIn(Boolean dialIn) {
        this.dialIn = dialIn;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID roomId) {
        this.id = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String roomName) {
        this.name = roomName;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String roomExternalId) {
        this.externalId = roomExternalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Room room = (Room) o;
        return Objects.equals(id, room.id) &&
                Objects.equals(name, room.name) &&
                Objects.equals(externalId, room.externalId) &&
                Objects.equals(this.dialIn, room.dialIn);
    }

    @Override
    public int hashCode() {
        // With every field null, Objects.hash returns 923521 (31 to the fourth power), so all
        // rooms from the no-argument constructor share that hash; changing any field after the
        // room is put into a hash-based collection changes its hash.
        return Objects.hash(id, name, externalId, this.dialIn);
    }

    @Override
	public String toString() {
        return
                "Room{" +
                        "id=" + id +
                        ", name='" + name + '\'' +
                        ", externalId='" + externalId + '\'' +
                        ", dialIn=" + this.dialIn +
                        '}';
    }

    /**
     * Leaves id, name and dialIn null, so fromExternalId("a") and fromName("a") produce rooms that
     * are not equal.
     */
    public static Room fromExternalId(String externalId) {

        Room r = new Room();
        r.setExternalId(externalId);

        return r;
    }

    public static Room fromName(String name) {

        Room r = new Room();
        r.setName(name);

        return r;
    }
}
