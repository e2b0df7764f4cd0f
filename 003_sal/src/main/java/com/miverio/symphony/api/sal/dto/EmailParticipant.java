/*
 * A value object for a participant invited by email. It has an email and an optional name, and
 * both fields take part in equality and hashing. Because of this, the same email with two
 * different names counts as two participants in a Set.
 */
package com.miverio.symphony.api.sal.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A meeting participant invited by email; held in a Set, so equality covers both fields
 */
@ApiModel(description = "Represents Symphony SAL meeting email participant")
public class EmailParticipant {

    /**
     * Marked required only in the API model; nothing here rejects a null email.
     */
    @ApiModelProperty(position = 1, required = true, example = "participant@company.example", notes = "participant email")
    private String email;

    @ApiModelProperty(position = 2, example = "Jane Doe", notes = "participant name")
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
        // The exact-class comparison keeps `equals` symmetric if a subclass is ever added.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmailParticipant that = (EmailParticipant) o;
        return Objects.equals(email, that.email) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as `equals`, so changing either field after adding the object
        // to a HashSet leaves it in the wrong bucket.
        return Objects.hash(email, name);
    }

    @Override
    public String toString() {
        return "EmailParticipant{" + "email='" + email + '\'' + ", name='" + name + '\'' + '}';
    }
}
