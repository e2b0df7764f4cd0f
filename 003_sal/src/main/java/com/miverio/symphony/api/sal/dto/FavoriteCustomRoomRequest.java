/*
 * The body for adding a custom room to a user's favorites. Because `details` is unwrapped, the
 * room's name and dial string appear at the top level of the JSON next to `userEmail`, for example
 * {"userEmail":"u@x","name":"Lab","dialString":"lab@x"}, and are read back from there.
 */
package com.miverio.symphony.api.sal.dto;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request to add a room outside Symphony to a user's favorites; its details are unwrapped into the JSON
 */
@ApiModel(description = "Symphony SAL favorite custom room request")
public class FavoriteCustomRoomRequest {

    @ApiModelProperty(position = 1, required = true, example = "user@company.example", notes = "email of the user whose favorites change")
    private String userEmail;

    @ApiModelProperty(position = 2, notes = " custom room details")
    @JsonUnwrapped
    private CustomRoomDetails details;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public CustomRoomDetails getDetails() {
        return details;
    }

    public void setDetails(CustomRoomDetails details) {
        this.details = details;
    }

    /**
     * Prints the details through their own `toString`.
     */
    @Override
    public String toString() {
        return "FavoriteCustomRoomRequest{" + "userEmail='" + userEmail + '\'' + ", details=" + details + '}';
    }
}
