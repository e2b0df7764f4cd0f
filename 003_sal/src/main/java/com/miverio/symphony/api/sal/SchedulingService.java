package com.miverio.symphony.api.sal;

import com.miverio.symphony.api.sal.dto.CancellationRequest;
import com.miverio.symphony.api.sal.dto.FavoriteCustomRoomRequest;
import com.miverio.symphony.api.sal.dto.FavoriteRoomRequest;
import com.miverio.symphony.api.sal.dto.Location;
import com.miverio.symphony.api.sal.dto.Meeting;
import com.miverio.symphony.api.sal.dto.MeetingOccurrenceCancellationRequest;
import com.miverio.symphony.api.sal.dto.RoomDetails;
import com.miverio.symphony.api.sal.dto.RoomListResponse;
import com.miverio.symphony.api.sal.dto.RoomScheduledMeeting;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Contract for meeting and room scheduling operations. Every method declares a checked Exception,
 * so callers must handle or propagate failures from any call, including read-only lookups.
 */
public interface SchedulingService {

    /**
     * Create a new meeting for given room.
     *
     * @param meeting meeting to create
     * @return {@code Long} scheduled meeting id
     * @throws Exception exception
     */
    Long createMeeting(Meeting meeting) throws Exception;

    /**
     * Update the existing meeting
     *
     * @param meeting meeting to update
     * @throws Exception exception
     */
    void updateMeeting(Meeting meeting) throws Exception;

    /**
     * Cancels meeting.
     *
     * @param cancellationRequest request with meeting details
     * @throws Exception exception
     */
    void cancelMeeting(CancellationRequest cancellationRequest) throws Exception;

    /**
     * Retrieve meeting details by id
     *
     * @param meetingId scheduled meeting identifier
     * @return {@code Meeting}
     * @throws Exception exception
     */
    Meeting retrieveMeeting(Long meetingId) throws Exception;
    /**
     * Retrieve specific recurring meeting occurrence details
     *
     * @return {@code Meeting}
     * @throws Exception exception
     * @param meetingId scheduled meeting identifier
     * @param occurrenceId of a recurring meeting
     * @param instanceId recurrence instance identifier
     */
    Meeting retrieveMeetingOccurrence(Long meetingId, Long occurrenceId, String instanceId) throws Exception;

    /**
     * Update specific recurring meeting occurrence details
     *
     * @param parentMeetingId id of a parent meeting
     * @param meeting meeting with updated data
     * @throws Exception exception during update
     */
    void updateMeetingOccurrence(Long parentMeetingId, Meeting meeting) throws Exception;

    /**
     * Cancel a specific meeting occurrence
     *
     * @param cancellationRequest request with occurrence details
     * @throws Exception exception
     */
    void cancelMeetingOccurrence(MeetingOccurrenceCancellationRequest cancellationRequest) throws Exception;

    /**
     * Add a Symphony Concierge room to favorites
     *
     * @throws Exception exception
     */
    void addFavoriteRoom(FavoriteRoomRequest favoriteRoomRequest) throws Exception;

    /**
     * Remove a Symphony Concierge room from favorites
     *
     * @throws Exception exception
     */
    void removeFavoriteRoom(FavoriteRoomRequest favoriteRoomRequest) throws Exception;

    /**
     * Adds an external room that is not part of Symphony to the favorites and returns the Long id
     * assigned to it, which is the value removeFavoriteCustomRoom later takes.
     */
    Long addFavoriteCustomRoom(FavoriteCustomRoomRequest favoriteCustomRoomRequest) throws Exception;

    /**
     * Takes the Long id returned by addFavoriteCustomRoom rather than a request object, unlike
     * removeFavoriteRoom.
     */
    void removeFavoriteCustomRoom(Long roomId) throws Exception;

    /**
     * List all the {@link Location} for the given account
     *
     * @param accountId - id {@code UUID} of account
     * @return - {@code Set<Location>} list of all locations
     * @throws Exception exception
     */
    Set<Location> listLocations(UUID accountId) throws Exception;

    /**
     * List all rooms for given location and account
     *
     * @param locationId id {@code UUID} of location
     * @param accountId  id {@code UUID} of account
     * @return {@code Set<RoomDetails>} set of rooms
     * @throws Exception exception
     */
    Set<RoomDetails> listRooms(UUID locationId, UUID accountId) throws Exception;

    // region favorite rooms
    RoomListResponse listFavoriteRooms(String userEmail) throws Exception;

    // region recent rooms
    RoomListResponse listRecentRooms(String userEmail) throws Exception;


    /**
     * List scheduled meeting details for provided room details
     *
     * @param start start date for searching. Format Unix ts Milliseconds since January 1, 1970 (UTC).
     * @param end   end date for searching. Format Unix ts Milliseconds since January 1, 1970 (UTC).
     * @return {@code Map<UUID, Set<RoomScheduledMeeting>>} room id as a key and as a value its scheduled meetings
     * @throws Exception exception
     */
    Map<UUID, Set<RoomScheduledMeeting>> listMeetingRoomSchedules(UUID[] roomIds, Long start, Long end) throws Exception;

    // region list meetings by user
    Set<Meeting> listMeetingsByUsers(UUID accountId, Long start, Long end, String userEmail) throws Exception;
}
