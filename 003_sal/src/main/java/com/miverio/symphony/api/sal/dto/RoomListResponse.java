/*
 * Carries a room listing as two sets, internal RoomDetails and external CustomRoom, exposed by
 * plain getters and setters; this class defines no equals or hashCode, so two responses compare
 * only by identity.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

@ApiModel(description = "Symphony SAL room list response details")
public class RoomListResponse {

    @ApiModelProperty(position = 1, notes = "list of internal Room Details")
    private Set<RoomDetails> internal;

    @ApiModelProperty(position = 2, notes = "list of external Room Details")
    private Set<CustomRoom> external;

    /**
     * Returns the stored set itself, so changes made to it show up here; both sets stay null until
     * their setters are called.
     */
    public Set<RoomDetails> getInternal() {
        return internal;
    }

    public void setInternal(Set<RoomDetails> internal) {
        this.internal = internal;
    }

    public Set<CustomRoom> getExternal() {
        return external;
    }

    public void setExternal(Set<CustomRoom> external) {
        this.external = external;
    }

    @Override
    public String toString() {
        return "RoomListResponse{" +
                "internal=" + internal +
                ", external=" + external +
                '}';
    }
}
