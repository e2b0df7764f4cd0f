/*
 * Holds the descriptive and status data for one meeting room as a mutable bean: a UUID, names,
 * service and management flags, a scheduling option, a VIP flag and two priority levels. Every
 * field is set independently through its setter, and equals, hashCode and toString all read the
 * same nine fields. The scheduling option and the two priorities are kept as plain strings whose
 * allowed values appear only in the model notes, so nothing here restricts them to that set.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * Represents Symphony meeting room details
 *
 */
@ApiModel(description = "Represents Symphony meeting room details")
public class RoomDetails {

    /**
     * Marked required only in the API model documentation; the class itself accepts, stores and
     * compares a null roomId like any other field.
     */
    @ApiModelProperty(position = 1, required = true, example = "02ba2478-89fc-43b3-911b-51548ee50fea", notes = "is an unique room ID")
    private UUID roomId;

    @ApiModelProperty(position = 2, example = "Monro Suit", notes = "a room name")
    private String name;

    @ApiModelProperty(position = 3, example = "Monro", notes = " a room display name")
    private String displayName;

    /**
     * inService, managed and vip are Boolean objects, so each can be null as well as true or
     * false, and null differs from false in equals.
     */
    @ApiModelProperty(position = 4, example = "true", notes = "indicates whether the room is currently in service")
    private Boolean inService;

    @ApiModelProperty(position = 5, example = "true", notes = "indicates whether this room is managed by Symphony")
    private Boolean managed;

    /**
     * Stored as given, without checking it against the listed values; equality is an exact,
     * case-sensitive string match, so "VC_Scheduling" and "vc_scheduling" make two otherwise
     * identical objects unequal.
     */
    @ApiModelProperty(position = 6, example = "VC_Scheduling",
            notes = "which is a room scheduling option Supported values:<br>\n" +
                    "<ul>\n" +
                    "<li> - Unknown -  scheduling options are unknown</li><br>\n" +
                    "<li> - None - Room cannot be used for scheduling</li><br>\n" +
                    "<li> - VC_Scheduling - Room can be used for Video-conferencing scheduling</li><br>\n" +
                    "<li> - Room_Only_Scheduling - Room can be used for calendar scheduling only</li><br></ul>" )
    private String schedulingOption;

    @ApiModelProperty(position = 7, example = "true", notes = " flag that a Room is VIP")
    private Boolean vip;

    /**
     * Compared as plain text in equals and hashCode, so this class knows nothing of the severity
     * order listed in the notes, and ranking two priorities has to be done elsewhere.
     */
    @ApiModelProperty(position = 8, example = "Critical",
            notes = "which is a highest priority of all the open tickets this room is aware of.  Supported values:<br><ul><li> - Critical - Event detected violation of critical monitoring threshold</li><br>\n" +
                    "<li> - Major - Event detected violation of major monitoring threshold</li><br>\n" +
                    "<li> - Minor - Event detected violation of minor monitoring threshold</li><br>\n" +
                    "<li> - Informational - Event detected no threshold violation</li><br></ul>" )
    private String ticketPriority;

    /**
     * Per the notes, null here means there is no open ticket with uncleared issues; equals treats
     * two null values as equal through Objects.equals.
     */
    @ApiModelProperty(position = 9, example = "Critical",
            notes = "which is a highest priority of all the open tickets this room is aware of which still have issues reported in a ticket as not cleared or null if there are no open tickets this object is aware of." +
                    "  Supported values:<br><ul>\n" +
                    "<li> - Critical - Event detected violation of critical monitoring threshold</li>\n" +
                    "<li> - Major - Event detected violation of major monitoring threshold</li>\n" +
                    "<li> - Minor - Event detected violation of minor monitoring threshold</li>\n" +
                    "<li> - Informational - Event detected no threshold violation</li><br></ul>" )
    private String alertPriority;

    public UUID getRoomId() {
        return roomId;
    }

    public void setRoomId(UUID roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Boolean getInService() {
        return inService;
    }

    public void setInService(Boolean inService) {
        this.inService = inService;
    }

    public Boolean getManaged() {
        return managed;
    }

    public void setManaged(Boolean managed) {
        this.managed = managed;
    }

    public String getSchedulingOption() {
        return schedulingOption;
    }

    public void setSchedulingOption(String schedulingOption) {
        this.schedulingOption = schedulingOption;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public String getTicketPriority() {
        return ticketPriority;
    }

    public void setTicketPriority(String ticketPriority) {
        this.ticketPriority = ticketPriority;
    }

    public String getAlertPriority() {
        return alertPriority;
    }

    public void setAlertPriority(String alertPriority) {
        this.alertPriority = alertPriority;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RoomDetails that = (RoomDetails) o;

        // All nine fields take part, so two objects with the same roomId but, for example,
        // different ticketPriority values are not equal; a caller that wants identity by room must
        // compare getRoomId() instead.
        return
                Objects.equals(roomId, that.roomId)
                        && Objects.equals(name, that.name)
                        && Objects.equals(displayName, that.displayName)
                        && Objects.equals(inService, that.inService)
                        && Objects.equals(managed, that.managed)
                        && Objects.equals(schedulingOption, that.schedulingOption)
                        && Objects.equals(vip, that.vip)
                        && Objects.equals(ticketPriority, that.ticketPriority)
                        && Objects.equals(alertPriority, that.alertPriority)
                ;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps equal objects hashing alike; changing any
        // field after an instance is stored in a hash-based set or map changes its hash, so it
        // should not be mutated while stored there.
        return Objects.hash(
                roomId,
                name,
                displayName,
                inService,
                managed,
                schedulingOption,
                vip,
                ticketPriority,
                alertPriority
        );
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes even when null, so an unset name prints as
        // name='null', while Boolean fields print bare, as inService=null.
        return "RoomDetails{" +
                "roomId=" + roomId +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", inService=" + inService +
                ", managed=" + managed +
                ", schedulingOption='" + schedulingOption + '\'' +
                ", vip=" + vip +
                ", ticketPriority='" + ticketPriority + '\'' +
                ", alertPriority='" + alertPriority + '\'' +
                '}';
    }
}
