package com.miverio.symphony.api.dal.dto.monitor;

/**
 * DTO for the generic device (computer) statistics
 */
public class GenericStatistics extends Statistics {
}
