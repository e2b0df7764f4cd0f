package com.miverio.symphony.api.dal.dto.monitor;

/**
 * DTO for the MCU statistics
 */
public class McuStatistics extends Statistics {
}
