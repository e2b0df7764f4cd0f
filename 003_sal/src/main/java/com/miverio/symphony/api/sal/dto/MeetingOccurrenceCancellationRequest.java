/*
 * Carries the parameters for cancelling a single occurrence of a recurring meeting as an immutable
 * value: the constructor sets all four fields once, and only getters read them back. Equality,
 * hashing and the text form all use the same four fields, so two requests built from equal
 * arguments compare equal and hash alike. None of the fields is checked, so any of them may be
 * null.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Represents Symphony SAL meeting occurrence cancellation request
 *
 */
@ApiModel(description = "Represents Symphony SAL meeting occurrence cancellation request")
public class MeetingOccurrenceCancellationRequest {

    /**
     * Position values order the properties in the generated API model; the notes and example only
     * document the field and are not enforced here.
     */
    @ApiModelProperty(position = 1, example = "45243523", notes = "which is an identifier of a parent meeting which defines recurrent series")
    private final Long parentMeetingId;

    @ApiModelProperty(position = 2, example = "1540605600000", notes = "which is a start time of recurrent instance. UNIX timestamp with millisecond precision")
    private final Long recurrentInstanceStart;

    /**
     * Left null when the cancelled occurrence is not a recurrence exception; the constructor
     * stores whatever text it is given without parsing it.
     */
    @ApiModelProperty(position = 3, example = "TZID=Europe/Kiev:20181029T040000", notes = "which is a recurrent instance id (optional, needs to be provided if cancelled instance is a recurrence" +
            " exception) in accordance to iCalendar RFC 5545 see http://tools.ietf.org/html/rfc5545")
    private final String recurrentInstanceId;

    @ApiModelProperty(position = 4, example = "true", notes = "property which controls whether to notify meeting attendees")
    private final Boolean notifyAttendees;

    /**
     * Arguments are stored as passed, with no null or range checks, so any validation has to
     * happen before construction or further downstream.
     */
    public MeetingOccurrenceCancellationRequest(Long parentMeetingId, Long recurrentInstanceStart, String recurrentInstanceId, Boolean notifyAttendees) {
        this.parentMeetingId = parentMeetingId;
        this.recurrentInstanceStart = recurrentInstanceStart;
        this.recurrentInstanceId = recurrentInstanceId;
        this.notifyAttendees = notifyAttendees;
    }

    public Long getParentMeetingId() {
        return parentMeetingId;
    }

    public Long getRecurrentInstanceStart() {
        return recurrentInstanceStart;
    }

    public String getRecurrentInstanceId() {
        return recurrentInstanceId;
    }

    public Boolean getNotifyAttendees() {
        return notifyAttendees;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Comparing exact classes rather than using instanceof means an instance of a subclass
        // never equals an instance of this class, which keeps equals symmetric.
        if (o == null
                || getClass() != o.getClass()) {
            return false;
        }

        MeetingOccurrenceCancellationRequest that = (MeetingOccurrenceCancellationRequest) o;

        return
                Objects.equals(parentMeetingId, that.parentMeetingId)
                        && Objects.equals(recurrentInstanceStart, that.recurrentInstanceStart)
                        && Objects.equals(recurrentInstanceId, that.recurrentInstanceId)
                        && Objects.equals(notifyAttendees, that.notifyAttendees)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                parentMeetingId,
                recurrentInstanceStart,
                recurrentInstanceId,
                notifyAttendees
        );
    }

    @Override
    public String toString() {
        return "MeetingOccurrenceCancellationRequest{" +
                "parentMeetingId=" + parentMeetingId +
                ", recurrentInstanceStart=" + recurrentInstanceStart +
                ", recurrentInstanceId='" + recurrentInstanceId + '\'' +
                ", notifyAttendees=" + notifyAttendees +
                '}';
    }
}
