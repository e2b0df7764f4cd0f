package com.miverio.symphony.dal.simulator.dal;

import com.miverio.symphony.api.dal.Device;

import java.util.Map;
import java.util.UUID;

/**
 * Storage contract for device instances, keyed by the UUID assigned on insert.
 */
public interface DeviceDal {

    /**
     * Insert device object into cache.
     *
     * @param device device to be added
     * @return UUID (when insert was successful) if device is not already added, null otherwise
     */
    UUID insert(Device device);

    /**
     * Find all managed device entities by their id
     *
     * @return Map of device id -> device instance
     */
    Map<UUID, Device> findAll();

    /**
     * Fetch device instance by given id
     *
     * @param deviceId device id
     * @return Device instance
     */
    Device getDeviceById(UUID deviceId);

    /**
     * Clear device entity cache
     */
    void removeAll();
}
