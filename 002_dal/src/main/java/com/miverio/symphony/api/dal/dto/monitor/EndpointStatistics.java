package com.miverio.symphony.api.dal.dto.monitor;

/**
 * DTO for the endpoint (video conferencing device) statistics
 */
public class EndpointStatistics extends Statistics {
}
