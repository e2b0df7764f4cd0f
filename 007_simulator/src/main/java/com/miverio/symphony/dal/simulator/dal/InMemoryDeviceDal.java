/*
 * Keeps registered devices in a concurrent map keyed by a random UUID created on insert; a device
 * already stored is refused and insert returns null for it.
 */
package com.miverio.symphony.dal.simulator.dal;

import com.miverio.symphony.api.dal.Device;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class InMemoryDeviceDal implements DeviceDal {
    private Map<UUID, Device> data = new ConcurrentHashMap<>();

    @Override
    public Map<UUID, Device> findAll() {
        // The view is read-only but live, so later inserts and removeAll show through it.
        return Collections.unmodifiableMap(data);
    }

    @Override
    public Device getDeviceById(UUID id) {
        return data.get(id);
    }

    @Override
    public UUID insert(Device device) {
        // The duplicate test uses the device's equals and scans every stored value.
        if (data.values().contains(device)) {
            return null;
        } else {
            UUID id = UUID.randomUUID();
            data.put(id, device);
            return id;
        }
    }

    @Override
    public void removeAll() {
        data.clear();
    }
}
