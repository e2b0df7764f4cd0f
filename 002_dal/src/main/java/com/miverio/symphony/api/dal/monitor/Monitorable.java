package com.miverio.symphony.api.dal.monitor;

import com.miverio.symphony.api.dal.dto.monitor.Statistics;

import java.util.List;

/**
 * A device that reports statistics
 */
public interface Monitorable {

    /**
     * @return the current statistics of the device
     * @throws Exception if the statistics cannot be retrieved
     */
    List<Statistics> getMultipleStatistics() throws Exception;
}
