/*
 * Holds the name and the dial string of a custom room, with value equality over both fields. The
 * scheduling test expects CustomRoom equality and HashSet de-duplication to depend on the name
 * held here, so these methods affect how custom rooms compare.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Details of a room outside Symphony, unwrapped into the JSON of its CustomRoom
 */
@ApiModel(description = "Represents Symphony SAL custom room details")
public class CustomRoomDetails {

    @ApiModelProperty(position = 3, example = "Partner Boardroom", notes = " a custom room name")
    private String name;

    /**
     * Two rooms with the same name but different dial strings are not equal.
     */
    @ApiModelProperty(position = 4, example = "room@video.partner.example", notes = " a dial string used to reach the custom room")
    private String dialString;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialString() {
        return dialString;
    }

    public void setDialString(String dialString) {
        this.dialString = dialString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means an instance of a subclass never equals an instance of this
        // class, even when the fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomRoomDetails that = (CustomRoomDetails) o;
        return Objects.equals(name, that.name) && Objects.equals(dialString, that.dialString);
    }

    /**
     * Hashes the same two fields that `equals` compares, so equal details land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, dialString);
    }

    @Override
    public String toString() {
        return "CustomRoomDetails{" + "name='" + name + '\'' + ", dialString='" + dialString + '\'' + '}';
    }
}
