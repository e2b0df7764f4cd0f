/*
 * Checks that CustomRoom equality depends on both its id and its details, and that Room equality
 * depends on its name as well as its id. The checks use direct comparison and HashSet
 * de-duplication.
 */
package com.miverio.symphony.api.sal.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SchedulingDtoTest {

    /**
     * Uses a fixed dial string, so only the id and the name change between the rooms built here.
     */
    private static CustomRoom customRoom(long id, String name) {
        CustomRoomDetails details = new CustomRoomDetails();
        details.setName(name);
        details.setDialString("room@video.example");
        CustomRoom room = new CustomRoom();
        room.setId(id);
        room.setDetails(details);
        return room;
    }

    @Test
    void customRoomsCompareByIdAndDetails() {
        assertEquals(customRoom(-1, "Boardroom"), customRoom(-1, "Boardroom"));
        assertNotEquals(customRoom(-1, "Boardroom"), customRoom(-1, "Lab"));

        Set<CustomRoom> rooms = new HashSet<>();
        rooms.add(customRoom(-1, "Boardroom"));
        rooms.add(customRoom(-1, "Boardroom"));
        // Same details but id -2, so this room is new and the set ends with 2 entries, not 3.
        rooms.add(customRoom(-2, "Boardroom"));
        assertEquals(2, rooms.size());
    }

    @Test
    void roomsCompareByIdAndName() {
        UUID id = UUID.randomUUID();
        Room named = new Room(id);
        named.setName("Room 1");
        // Same UUID, and the only difference is the name, so the name must take part in Room
        // equality.
        assertNotEquals(new Room(id), named);
    }
}
