package com.miverio.symphony.api.dal.monitor.aggregator;

import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;

import java.util.List;

/**
 * A device that reports the statistics of the devices it aggregates
 */
public interface Aggregator {

    /**
     * @return statistics of all aggregated devices
     * @throws Exception if the statistics cannot be retrieved
     */
    List<AggregatedDevice> retrieveMultipleStatistics() throws Exception;

    /**
     * @param deviceIds identifiers of the aggregated devices to report
     * @return statistics of the given aggregated devices
     * @throws Exception if the statistics cannot be retrieved
     */
    List<AggregatedDevice> retrieveMultipleStatistics(List<String> deviceIds) throws Exception;
}
