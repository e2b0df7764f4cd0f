/*
 * The body for adding a room to, or removing it from, a user's favorites. It names the room by
 * UUID, so the JSON must carry a valid UUID string for `roomId` or deserialization fails. It has
 * no `equals`, so two requests are equal only if they are the same object.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

/**
 * Request to add a Symphony room to, or remove it from, a user's favorites
 */
@ApiModel(description = "Symphony SAL favorite room request")
public class FavoriteRoomRequest {

    @ApiModelProperty(position = 1, required = true, example = "user@company.example", notes = "email of the user whose favorites change")
    private String userEmail;

    /**
     * Marked required only for the API documentation; a missing roomId stays null.
     */
    @ApiModelProperty(position = 2, required = true, example = "02ba2478-89fc-43b3-911b-51548ee50fea", notes = "Symphony room ID")
    private UUID roomId;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public UUID getRoomId() {
        return roomId;
    }

    public void setRoomId(UUID roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "FavoriteRoomRequest{" + "userEmail='" + userEmail + '\'' + ", roomId=" + roomId + '}';
    }
}
