/*
 * Holds one scheduled meeting as a mutable bean that SchedulingService both accepts (create,
 * update, occurrence update) and returns (retrieve, list by user). Each field carries Swagger
 * metadata: position orders the documented model, and the required flags and allowed values
 * describe the contract. The class itself validates nothing, so every setter accepts null or any
 * text. Rooms, custom rooms and participants are held as sets. Equals, hashCode and toString each
 * cover every one of the 34 fields, so value comparison spans the whole meeting, nested
 * collections included.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

@ApiModel(description = "Represents Symphony SAL meeting")
public class Meeting {
    /**
     * Boxed Long with no check, so null can be stored here even though the metadata marks the
     * field required.
     */
    @ApiModelProperty(position = 1, required = true, example = "2605925253571511264", notes = "mandatory unique meeting identifier, should not be null or empty")
    private Long meetingId;

    /**
     * The Boolean flags in this class are boxed, so each has three states: true, false and null
     * for not supplied. Unboxing a null one throws NullPointerException.
     */
    @ApiModelProperty(position = 2, example = "false", notes = "flag that indicates if meeting is recorded")
    private Boolean recorded;

    /**
     * Whole minutes as a boxed Integer; there is no range check, so zero, negative or null values
     * pass through untouched.
     */
    @ApiModelProperty(position = 3, required = true, example = "15", notes = "mandatory number of minutes reserved for setting up this scheduled meeting")
    private Integer setupTimeMinutes;

    @ApiModelProperty(position = 4, example = "true", notes = "indicates if web clients can join the call")
    private Boolean joinByWeb;

    @ApiModelProperty(position = 5, example = "true", notes = "indicates if the meeting contains an audio bridge for phone connections")
    private Boolean joinByPhone;

    @ApiModelProperty(position = 6, example = "true", notes = "indicates if the meeting is VIP or not")
    private Boolean vip;

    /**
     * Count of extra ports; like the setup minutes, it is stored without bounds.
     */
    @ApiModelProperty(position = 7, example = "5", notes = "number of extra ports to reserve for this meeting")
    private Integer reservedPorts;

    /**
     * Same UUID kind that SchedulingService takes as accountId when listing locations, rooms and
     * meetings by user.
     */
    @ApiModelProperty(position = 8, required = true, example = "1fe15f0b-0fad-4cac-9dc2-d2420a2750help", notes = " mandatory account identifier (organization identifier)")
    private UUID accountId;

    /**
     * Held as a plain String, not an enum: the allowed values exist only in the metadata, so any
     * text is stored as is, even text with a different case. Equality is an exact, case-sensitive
     * string match.
     */
    @ApiModelProperty(position = 9, required = true, example = "Other", allowableValues = "Other, Maintenance, RegularMeeting, CertificationOfManaged, CertificationOfUnmanaged, Sweep", notes = "mandatory property to indicate the purpose of meeting. This can be used to determine how a customer is billed for the meeting. Supported values:\n" +
            "<ul>\n" +
            "<li> - Other - meaning: Meeting purpose is unknown</li>\n" +
            "<li> - Maintenance - meaning: Maintenance meeting being conducted</li>\n" +
            "<li> - RegularMeeting - meaning: Regular meeting being conducted</li>\n" +
            "<li> - CertificationOfManaged - meaning: Certification of managed devices meeting being conducted</li>\n" +
            "<li> - CertificationOfUnmanaged - meaning: Certification of unmanaged devices meeting being conducted</li>\n" +
            "<li> - Sweep - meaning: Sweep meeting being conducted</li>\n" +
            "</ul>")
    private String meetingPurpose;

    /**
     * Another free-text choice like the purpose above; the listed values are documentation only.
     */
    @ApiModelProperty(position = 10, example = "Automatic", allowableValues = "Automatic, Manual", notes = "specifies if this scheduled meeting will be auto-launched, or manually built by a meeting producer. Supported values:\n" +
            "<ul>\n" +
            "<li> - Automatic - meaning: meeting will be automatically launched by Symphony</li>\n" +
            "<li> - Manual - meaning: meeting will be manually launched by producer</li>\n" +
            "</ul>")
    private String meetingSetup;

    @ApiModelProperty(position = 11, required = true, example = "Email", allowableValues = "User, Phone, Email, TMS, Exchange, Other", notes = "mandatory property which specifies how this meeting request was initiated. Supported valuesc" +
            "<ul>\n" +
            "<li> - User - meaning: meeting requested by a user</li>\n" +
            "<li> - Phone - meaning: meeting requested by phone</li>\n" +
            "<li> - Email - meaning: meeting requested by email</li>\n" +
            "<li> - TMS - meaning: meeting synced from TMS scheduler</li>\n" +
            "<li> - Exchange - meaning: meeting synced from Exchange calendar</li>\n" +
            "<li> - Other - meaning: source of meeting request came from other means</li>\n" +
            "</ul>")
    private String meetingSource;

    /**
     * A null here stays null in this object; the class fills in no default value.
     */
    @ApiModelProperty(position = 12, required = true, example = "FullAttendance", allowableValues = "NoAttendance, GreetParticipant, MonitorConnection, FullAttendance", notes = "This optional property indicating the meeting producer role. Supported values:\n" +
            "<ul>\n" +
            "<li> - NoAttendance - producer will not attend the meeting (will be used by default)</li>\n" +
            "<li> - GreetParticipant - producer will greet participants only</li>\n" +
            "<li> - MonitorConnection - producer will launch and monitor the connections</li>\n" +
            "<li> - FullAttendance - producer will attend the meeting during meeting period</li></ul>")
    private String producerService;

    @ApiModelProperty(position = 13, example = "true", notes = "property which is a flag that specifies if email notification should be sent")
    private Boolean sendEmailNotification;

    @ApiModelProperty(position = 14, required = true, example = "Subject", notes = "meeting subject, should not be null or empty")
    private String subject;

    /**
     * Under the Set contract, whether two participants count as duplicates depends on
     * EmailParticipant's own equals. The whole set takes part in Meeting.equals and hashCode.
     */
    @ApiModelProperty(position = 15, notes = "meeting email participants being invited")
    private Set<EmailParticipant> emailParticipants;

    @ApiModelProperty(position = 16, required = true, example = "meeting.owner@company.example", notes = "mandatory. Email of meeting owner")
    private String ownerEmail;

    @ApiModelProperty(position = 17, example = "requestor@company.example", notes = "email of meeting requester")
    private String requestorEmail;

    @ApiModelProperty(position = 18, example = "producer@company.example", notes = "email of meeting producer")
    private String producerEmail;

    /**
     * Zone text is kept apart from start and end, which are absolute instants; this class does no
     * conversion between them.
     */
    @ApiModelProperty(position = 19, required = true, example = "UTC-5", notes = "mandatory field which contains meeting timezone")
    private String timeZone;

    /**
     * Epoch milliseconds per the metadata. Start and end are independent fields, so nothing here
     * ensures that start comes before end or that both are set. For example, a one-hour meeting
     * needs end = start + 3,600,000.
     */
    @ApiModelProperty(position = 20, required = true, example = "5240900431025538624", notes = "mandatory property which is a date when meeting starts. UNIX timestamp with millisecond precision")
    private Long start;

    @ApiModelProperty(position = 21, required = true, example = "9091296794255580099", notes = "mandatory property which is a date when meeting ends. UNIX timestamp with millisecond precision")
    private Long end;

    @ApiModelProperty(position = 22, example = "some meeting notes", notes = " meeting notes added to the meeting body")
    private String notes;

    /**
     * Symphony rooms and custom rooms are held in two separate sets. A meeting may carry either,
     * both or neither, and each set may be null rather than empty.
     */
    @ApiModelProperty(position = 23, notes = "property which is a meeting rooms that are the part of the meeting")
    private Set<Room> scheduledMeetingRooms;

    @ApiModelProperty(position = 24, notes = "which is a custom external meeting rooms that are the part of the meeting, but not part of Symphony")
    private Set<CustomRoom> scheduledMeetingCustomRooms;

    /**
     * The recurrence rule is kept as raw text; nothing here parses it, so an empty or malformed
     * rule is stored unchanged.
     */
    @ApiModelProperty(position = 25, example = "RRULE:FREQ=DAILY;INTERVAL=1;COUNT=4", notes = "property indicating the recurrence rule in accordance to iCalendar RFC 5545. see: https://tools.ietf.org/html/rfc5545")
    private String recurrence;

    /**
     * The metadata calls this read-only, but this class stores whatever the setter receives, so
     * ignoring client input is left to the code that processes the meeting.
     */
    @ApiModelProperty(position = 26, example = "8589903138941475450", notes = "read only property indicating the date when recurring meeting ends. UNIX timestamp with millisecond precision.\n Any data provided by user will be ignored", dataType = "Long")
    private Long recurrenceEnd;

    /**
     * Per the metadata, this applies only when the object stands for one occurrence of a recurring
     * series; the class does not tie it to recurrence or parentMeetingId.
     */
    @ApiModelProperty(position = 27, example = "TZID=Europe/Kiev:20181029T040000", notes = "property which is a recurrence instance ID in accordance to iCalendar RFC 5545. This property is only applicable if meeting object represents instance of recurring meeting. see: http://tools.ietf.org/html/rfc5545 \n" +
            "Any data provided by user will be ignored")
    private String recurrentInstanceId;

    /**
     * SchedulingService.updateMeetingOccurrence also receives a parent meeting id as its own
     * argument, so that value and this field are supplied separately.
     */
    @ApiModelProperty(position = 28, example = "", notes = "is an ID of parent meeting. This property is only applicable to recurring instances of a recurring meeting that are exceptions to the recurrence rule")
    private Long parentMeetingId;

    /**
     * Status is plain text; with no enum, a comparison against the listed values must match case
     * exactly.
     */
    @ApiModelProperty(position = 29, example = "InProgress", allowableValues = "Scheduled, InProgress, InProgressPartial, Completed, Cancelled, Failed", notes = "is a meeting status")
    private String status;

    /**
     * Open-ended string map. Map equality ignores entry order, so two meetings whose maps hold the
     * same pairs in a different insertion order still compare equal.
     */
    @ApiModelProperty(position = 30, example = "", notes = "property which is a Map/Dictionary containing additional meeting information")
    private Map<String, String> extendedProperties;

    @ApiModelProperty(position = 31, example = "evcs.meeting@company.example", notes = "EVCS meeting unique identifier")
    private String evcsMeetingId;

    @ApiModelProperty(position = 32, example = "32165448", notes = "EVCS passcode for EVCS meeting")
    private String evcsPasscode;

    /**
     * BAN and cost center are documented as used together, but each setter works alone and nothing
     * checks the pairing.
     */
    @ApiModelProperty(position = 33, example = "BAN_234567", notes = "Billing Account Number. Is required if set up on account level")
    private String ban;

    @ApiModelProperty(position = 34, example = "costCenter", notes = "used together with ban. Is optional property")
    private String costCenter;

    /**
     * Accessors are plain field reads and writes with no validation or defaulting; a getter
     * returns null for any field that was never set.
     */
    public Boolean getVip() {
        return vip;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public Integer getReservedPorts() {
        return reservedPorts;
    }

    public void setReservedPorts(Integer reservedPorts) {
        this.reservedPorts = reservedPorts;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public void setAccountId(UUID accountId) {
        this.accountId = accountId;
    }

    /**
     * Returns the stored set itself, not a copy, so a caller who adds to it changes this meeting,
     * including its hashCode.
     */
    public Set<CustomRoom> getScheduledMeetingCustomRooms() {
        return scheduledMeetingCustomRooms;
    }

    /**
     * Keeps the caller's set by reference, so later edits to that set show up in this meeting.
     */
    public void setScheduledMeetingCustomRooms(Set<CustomRoom> scheduledMeetingCustomRooms) {
        this.scheduledMeetingCustomRooms = scheduledMeetingCustomRooms;
    }

    public Long getParentMeetingId() {
        return parentMeetingId;
    }

    public void setParentMeetingId(Long parentMeetingId) {
        this.parentMeetingId = parentMeetingId;
    }

    public Long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }

    public Boolean getRecorded() {
        return recorded;
    }

    public void setRecorded(Boolean recorded) {
        this.recorded = recorded;
    }

    public Integer getSetupTimeMinutes() {
        return setupTimeMinutes;
    }

    public void setSetupTimeMinutes(Integer setupTimeMinutes) {
        this.setupTimeMinutes = setupTimeMinutes;
    }

    public Boolean getJoinByPhone() {
        return joinByPhone;
    }

    public void setJoinByPhone(Boolean joinByPhone) {
        this.joinByPhone = joinByPhone;
    }

    public Boolean getJoinByWeb() {
        return joinByWeb;
    }

    public void setJoinByWeb(Boolean joinByWeb) {
        this.joinByWeb = joinByWeb;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMeetingSetup() {
        return meetingSetup;
    }

    public void setMeetingSetup(String meetingSetup) {
        this.meetingSetup = meetingSetup;
    }

    public String getMeetingSource() {
        return meetingSource;
    }

    public void setMeetingSource(String meetingSource) {
        this.meetingSource = meetingSource;
    }

    /**
     * Same by-reference behavior as the custom-room accessors: the returned set is the live field.
     */
    public Set<Room> getScheduledMeetingRooms() {
        return scheduledMeetingRooms;
    }

    public void setScheduledMeetingRooms(Set<Room> scheduledMeetingRooms) {
        this.scheduledMeetingRooms = scheduledMeetingRooms;
    }

    public Set<EmailParticipant> getEmailParticipants() {
        return emailParticipants;
    }

    public void setEmailParticipants(Set<EmailParticipant> emailParticipants) {
        this.emailParticipants = emailParticipants;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns the boxed value; unboxing it to long when start was never set throws
     * NullPointerException.
     */
    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public String getMeetingPurpose() {
        return meetingPurpose;
    }

    public void setMeetingPurpose(String meetingPurpose) {
        this.meetingPurpose = meetingPurpose;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Boolean getSendEmailNotification() {
        return sendEmailNotification;
    }

    public void setSendEmailNotification(Boolean sendEmailNotification) {
        this.sendEmailNotification = sendEmailNotification;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public Long getRecurrenceEnd() {
        return recurrenceEnd;
    }

    public void setRecurrenceEnd(Long recurrenceEnd) {
        this.recurrenceEnd = recurrenceEnd;
    }

    public String getRecurrentInstanceId() {
        return recurrentInstanceId;
    }

    public void setRecurrentInstanceId(String recurrentInstanceId) {
        this.recurrentInstanceId = recurrentInstanceId;
    }

    public String getProducerService() {
        return producerService;
    }

    public void setProducerService(String producerService) {
        this.producerService = producerService;
    }

    public String getRequestorEmail() {
        return requestorEmail;
    }

    public void setRequestorEmail(String requestorEmail) {
        this.requestorEmail = requestorEmail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProducerEmail() {
        return producerEmail;
    }

    public void setProducerEmail(String producerEmail) {
        this.producerEmail = producerEmail;
    }

    /**
     * The map is returned by reference, so entries put through it land directly in this meeting.
     */
    public Map<String, String> getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(Map<String, String> extendedProperties) {
        this.extendedProperties = extendedProperties;
    }

    public String getEvcsMeetingId() {
        return evcsMeetingId;
    }

    public void setEvcsMeetingId(String evcsMeetingId) {
        this.evcsMeetingId = evcsMeetingId;
    }

    public String getEvcsPasscode() {
        return evcsPasscode;
    }

    public void setEvcsPasscode(String evcsPasscode) {
        this.evcsPasscode = evcsPasscode;
    }

    public String getBan() {
        return ban;
    }

    public void setBan(String ban) {
        this.ban = ban;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Meeting.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Meeting meeting = (Meeting) o;
        // Compares all 34 fields with Objects.equals: null on both sides counts as equal, while
        // null against a value does not. The Set and Map fields use their own order-free equals.
        // For example, two meetings identical except ban "A" versus null compare unequal.
        return Objects.equals(meetingId, meeting.meetingId) && Objects.equals(recorded, meeting.recorded)
                && Objects.equals(setupTimeMinutes, meeting.setupTimeMinutes) && Objects.equals(joinByWeb, meeting.joinByWeb)
                && Objects.equals(joinByPhone, meeting.joinByPhone) && Objects.equals(vip, meeting.vip) && Objects.equals(reservedPorts, meeting.reservedPorts)
                && Objects.equals(accountId, meeting.accountId) && Objects.equals(meetingPurpose, meeting.meetingPurpose) && Objects.equals(meetingSetup, meeting.meetingSetup)
                && Objects.equals(meetingSource, meeting.meetingSource) && Objects.equals(producerService, meeting.producerService)
                && Objects.equals(sendEmailNotification, meeting.sendEmailNotification) && Objects.equals(subject, meeting.subject)
                && Objects.equals(emailParticipants, meeting.emailParticipants) && Objects.equals(ownerEmail, meeting.ownerEmail)
                && Objects.equals(requestorEmail, meeting.requestorEmail) && Objects.equals(producerEmail, meeting.producerEmail)
                && Objects.equals(timeZone, meeting.timeZone) && Objects.equals(start, meeting.start) && Objects.equals(end, meeting.end)
                && Objects.equals(notes, meeting.notes) && Objects.equals(scheduledMeetingRooms, meeting.scheduledMeetingRooms)
                && Objects.equals(scheduledMeetingCustomRooms, meeting.scheduledMeetingCustomRooms) && Objects.equals(recurrence, meeting.recurrence)
                && Objects.equals(recurrenceEnd, meeting.recurrenceEnd) && Objects.equals(recurrentInstanceId, meeting.recurrentInstanceId)
                && Objects.equals(parentMeetingId, meeting.parentMeetingId) && Objects.equals(status, meeting.status)
                && Objects.equals(extendedProperties, meeting.extendedProperties) && Objects.equals(evcsMeetingId, meeting.evcsMeetingId)
                && Objects.equals(evcsPasscode, meeting.evcsPasscode) && Objects.equals(costCenter, meeting.costCenter) && Objects.equals(ban, meeting.ban);
    }

    @Override
    public int hashCode() {
        // Hashes the same 34 fields that equals compares, which keeps equal meetings at equal
        // hashes. Because every field is mutable, changing one after the meeting is placed in a
        // hash-based collection leaves it under the old hash.
        return Objects.hash(meetingId, recorded, setupTimeMinutes, joinByWeb, joinByPhone, vip, reservedPorts, accountId, meetingPurpose, meetingSetup, meetingSource,
                producerService, sendEmailNotification, subject, emailParticipants, ownerEmail, requestorEmail, producerEmail, timeZone, start, end, notes, scheduledMeetingRooms,
                scheduledMeetingCustomRooms, recurrence, recurrenceEnd, recurrentInstanceId, parentMeetingId, status, extendedProperties, evcsMeetingId, evcsPasscode, costCenter, ban);
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes, so a null subject prints as subject='null'
        // while a null id prints as meetingId=null. The nested sets and map print through their
        // elements' own toString.
        return "Meeting{" + "meetingId=" + meetingId + ", recorded=" + recorded + ", setupTimeMinutes=" + setupTimeMinutes + ", joinByWeb=" + joinByWeb + ", joinByPhone=" +
                joinByPhone + ", vip=" + vip + ", reservedPorts=" + reservedPorts + ", accountId=" + accountId + ", meetingPurpose='" + meetingPurpose + '\'' + ", meetingSetup='"
                + meetingSetup + '\'' + ", meetingSource='" + meetingSource + '\'' + ", producerService='" + producerService + '\'' + ", sendEmailNotification=" + sendEmailNotification +
                ", subject='" + subject + '\'' + ", emailParticipants=" + emailParticipants + ", ownerEmail='" + ownerEmail + '\'' + ", requestorEmail='" + requestorEmail + '\'' +
                ", producerEmail='" + producerEmail + '\'' + ", timeZone='" + timeZone + '\'' + ", start=" + start + ", end=" + end + ", notes='" + notes + '\'' + ", scheduledMeetingRooms="
                + scheduledMeetingRooms + ", scheduledMeetingCustomRooms=" + scheduledMeetingCustomRooms + ", recurrence='" + recurrence + '\'' + ", recurrenceEnd=" + recurrenceEnd +
                ", recurrentInstanceId='" + recurrentInstanceId + '\'' + ", parentMeetingId=" + parentMeetingId + ", status='" + status + '\'' + ", extendedProperties=" + extendedProperties +
                ", evcsMeetingId=" + evcsMeetingId + ", evcsPasscode=" + evcsPasscode + ", costCenter=" + costCenter + ", ban=" + ban + '}';
    }
}
