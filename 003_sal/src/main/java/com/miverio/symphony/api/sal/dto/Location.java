/*
 * A value object for a location of an account, with an id and a name. Both fields take part in
 * equality, so a HashSet keeps two entries with the same id but different names. Only the exact
 * class counts as equal.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * A location of an account; held in a Set, so equality covers both fields
 */
@ApiModel(description = "Represents Symphony SAL location")
public class Location {

    /**
     * Required in the API model, but the class accepts a null id; two locations with null ids and
     * equal names are equal.
     */
    @ApiModelProperty(position = 1, required = true, example = "6e1c8a54-1b7f-4f0e-9a39-2d1c1f0e7a11", notes = "an unique location ID")
    private UUID id;

    @ApiModelProperty(position = 2, example = "Head Office", notes = "a location name")
    private String name;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Location location = (Location) o;
        // Compares the name as well as the id, so renaming a location makes it unequal to its
        // earlier copy.
        return Objects.equals(id, location.id) && Objects.equals(name, location.name);
    }

    @Override
    public int hashCode() {
        // Must use the same fields as `equals`; changing either field after insertion into a
        // HashSet hides the entry from lookups.
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "Location{" + "id=" + id + ", name='" + name + '\'' + '}';
    }
}
