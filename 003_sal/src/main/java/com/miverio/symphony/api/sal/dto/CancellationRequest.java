/*
 * Holds a cancellation request as a mutable bean: a meeting id plus an optional flag about
 * notifying attendees, with Swagger metadata for the API docs. Equality, hashing and text form all
 * use both fields.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "Represents Symphony SAL cancellation request")
public class CancellationRequest {
    /**
     * The required flag only documents the field; nothing in this class rejects a null id.
     */
    @ApiModelProperty(position = 1, required = true, example = "3033242", notes = " mandatory field which is an unique meeting identifier, should not be null or empty")
    private Long meetingId;

    @ApiModelProperty(position = 2, example = "true", notes = "field which is a boolean flag that controls whether to notify meeting attendees")
    private Boolean notifyAttendees;

    public Long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }

    public Boolean getNotifyAttendees() {
        return notifyAttendees;
    }

    public void setNotifyAttendees(Boolean notifyAttendees) {
        this.notifyAttendees = notifyAttendees;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // CancellationRequest.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CancellationRequest that = (CancellationRequest) o;
        return Objects.equals(meetingId, that.meetingId) && Objects.equals(notifyAttendees, that.notifyAttendees);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; with id 5 and flag true this gives
        // 31*(31+5)+1231 = 2347, and with both null it gives 961.
        return Objects.hash(meetingId, notifyAttendees);
    }

    @Override
    public String toString() {
        return "CancellationRequest{" + "meetingId=" + meetingId + ", notifyAttendees=" + notifyAttendees + '}';
    }
}
