package com.miverio.symphony.api.dal.dto.monitor;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * DTO for the device statistics
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class Statistics {
}
