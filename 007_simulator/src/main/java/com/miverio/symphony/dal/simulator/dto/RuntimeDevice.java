/*
 * Pairs the UUID a device received at registration with its runtime properties, forming one
 * element of the list the devices endpoint returns. The Swagger annotations document both fields,
 * and toString prints every field by reflection.
 */
package com.miverio.symphony.dal.simulator.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel(description = "Represents runtime device metadata")
public class RuntimeDevice {

    @ApiModelProperty(position = 1,
            required = true,
            example = "77ed57a8-f005-4a1e-af50-4eeac18ed92a",
            notes = "unique random device identifier generated upon device registration")
    private UUID deviceId;

    @ApiModelProperty(position = 2,
            required = true,
            notes = "runtime device properties")
    private RuntimeDeviceProperties deviceProperties;

    public RuntimeDevice(UUID deviceId, RuntimeDeviceProperties deviceProperties) {
        this.deviceId = deviceId;
        this.deviceProperties = deviceProperties;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    public RuntimeDeviceProperties getDeviceProperties() {
        return deviceProperties;
    }

    public void setDeviceProperties(RuntimeDeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    @Override
    public String toString() {
        // reflectionToString prints both fields and uses RuntimeDeviceProperties.toString for the
        // nested object.
        return ToStringBuilder.reflectionToString(this);
    }
}
