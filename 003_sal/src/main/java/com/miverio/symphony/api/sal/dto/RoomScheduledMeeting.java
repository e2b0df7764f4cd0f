/*
 * Describes one meeting booked in a room as a mutable bean: room UUID, start, end and setup times,
 * title and numeric meeting identifier, each set on its own through a setter. Equals, hashCode and
 * toString all use the same six fields. The times are java.util.Date values, which compare by
 * their millisecond instant.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * Represents Symphony SAL room scheduled meeting
 *
 */
@ApiModel(description = "Represents Symphony SAL room scheduled meeting")
public class RoomScheduledMeeting {
    @ApiModelProperty(position = 1, required = true, example = "db596c8b-656b-4307-8c62-3ba34df23637", notes = "property which is an unique meeting identifier")
    private UUID roomId;

    /**
     * The model notes give times as millisecond UNIX timestamps; with the examples, end
     * 1540506000000 minus start 1540502400000 is 3600000 ms, one hour, and the setup example
     * equals the start.
     */
    @ApiModelProperty(position = 2, example = "1540502400000", notes = "meeting start time in UNIX timestamp with millisecond precision")
    private Date startUtc;

    @ApiModelProperty(position = 3, example = "1540506000000", notes = "meeting end time in UNIX timestamp with millisecond precision")
    private Date endUtc;

    @ApiModelProperty(position = 4, example = "1540502400000", notes = "meeting set up time in UNIX timestamp with millisecond precision")
    private Date setupUtc;

    @ApiModelProperty(position = 5, example = "Meeting title", notes = "property which is a meeting title")
    private String meetingTitle;

    @ApiModelProperty(position = 6, required = true, example = "3033242", notes = "property which is an unique meeting identifier")
    private Long meetingId;

    public UUID getRoomId() {
        return roomId;
    }

    public void setRoomId(UUID roomId) {
        this.roomId = roomId;
    }

    /**
     * Returns the stored Date instance itself, and the setter keeps the instance passed in, so
     * calling setTime on either one changes this meeting, its equality and its hash.
     */
    public Date getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(Date startUtc) {
        this.startUtc = startUtc;
    }

    public Date getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(Date endUtc) {
        this.endUtc = endUtc;
    }

    public Date getSetupUtc() {
        return setupUtc;
    }

    public void setSetupUtc(Date setupUtc) {
        this.setupUtc = setupUtc;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public Long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null
                || getClass() != o.getClass()) {
            return false;
        }

        RoomScheduledMeeting that = (RoomScheduledMeeting) o;

        // Two meetings with the same meetingId but a different title or time are unequal, since
        // all six fields are compared.
        return
                Objects.equals(roomId, that.roomId)
                        && Objects.equals(startUtc, that.startUtc)
                        && Objects.equals(endUtc, that.endUtc)
                        && Objects.equals(setupUtc, that.setupUtc)
                        && Objects.equals(meetingTitle, that.meetingTitle)
                        && Objects.equals(meetingId, that.meetingId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(roomId, startUtc, endUtc, setupUtc, meetingTitle, meetingId);
    }

    @Override
    public String toString() {
        // Dates print through Date.toString in the JVM's default time zone, not as the millisecond
        // values the API model describes.
        return
                "RoomScheduledMeeting{" +
                        "roomId=" + roomId +
                        ", startUtc=" + startUtc +
                        ", endUtc=" + endUtc +
                        ", setupUtc=" + setupUtc +
                        ", meetingTitle='" + meetingTitle + '\'' +
                        ", meetingId=" + meetingId +
                        '}';
    }
}
