/*
 * Describes one external room attached to a meeting as a mutable bean: an id, its room details and
 * a dial-in flag. Jackson writes the details' properties straight into this object's JSON. Equals
 * and hashCode cover all three fields, so each room has a stable identity in the set of custom
 * rooms that Meeting keeps.
 */
package com.miverio.symphony.api.sal.dto;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Represents Symphony SAL meeting custom room, can not be used again by id, parameters mast be set during meeting creation.")
public class CustomRoom {

    /**
     * The metadata describes a negative sequence number, but the setter takes any Long, null
     * included, without checking the sign.
     */
    @ApiModelProperty(position = 1, example = "-1", notes = " negative sequence number of custom room in rooms set")
    private Long id;

    @ApiModelProperty(position = 2, notes = " room details")
    @JsonUnwrapped
    private CustomRoomDetails details;

    /**
     * Boxed Boolean, so null (not supplied) stays distinct from false.
     */
    @ApiModelProperty(position = 5, example = "false", notes = " property that controls whether to set Audio Bridge to be used for this room")
    private Boolean dialIn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CustomRoomDetails getDetails() {
        return details;
    }

    public void setDetails(CustomRoomDetails details) {
        this.details = details;
    }

    public Boolean getDialIn() {
        return dialIn;
    }

    public void setDialIn(Boolean dialIn) {
        this.dialIn = dialIn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomRoom that = (CustomRoom) o;
        return Objects.equals(id, that.id) && Objects.equals(details, that.details) && Objects.equals(dialIn, that.dialIn);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; changing any of them after the room
        // is put in a hash-based set leaves it filed under the old hash.
        return Objects.hash(id, details, dialIn);
    }

    @Override
    public String toString() {
        return "CustomRoom{" + "id=" + id + ", details=" + details + ", dialIn=" + dialIn + '}';
    }
}
