package com.miverio.symphony.dal.simulator.dal;

import com.miverio.symphony.dal.simulator.dto.StatisticsHolder;

import java.util.List;
import java.util.UUID;

/**
 * Storage contract for statistics snapshots, kept in insertion order per device ID.
 */
public interface DeviceStatsDal {

    /**
     * Insert statistics record for a given device id
     *
     * @param deviceId    UUID device id
     * @param holder instance of monitoring statistics holder
     */
    void insert(UUID deviceId, StatisticsHolder holder);

    /**
     * Return list of stats given a device id
     *
     * @param deviceId UUID device id
     * @return List<StatisticsHolder>
     */
    List<StatisticsHolder> findAll(UUID deviceId);

    /**
     * Clear the storage
     */
    void removeAll();
}
