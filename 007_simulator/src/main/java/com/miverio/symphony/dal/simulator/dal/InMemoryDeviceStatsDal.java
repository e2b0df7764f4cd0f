package com.miverio.symphony.dal.simulator.dal;

import com.miverio.symphony.dal.simulator.dto.StatisticsHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class InMemoryDeviceStatsDal implements DeviceStatsDal {

    /**
     * The map and each per-device list are synchronized so that concurrent pollers can append
     * safely.
     */
    private Map<UUID, List<StatisticsHolder>> data = Collections.synchronizedMap(new HashMap<>());

    @Override
    public void insert(UUID deviceId, StatisticsHolder holder) {
        // putIfAbsent keeps the first list, so concurrent first inserts for one device share a
        // list.
        data.putIfAbsent(deviceId, Collections.synchronizedList(new ArrayList<>()));
        data.get(deviceId).add(holder);
    }

    @Override
    public List<StatisticsHolder> findAll(UUID deviceId) {
        // A copy taken under the list's lock, so a poller appending while the caller reads or
        // serializes it cannot fail that read; an unknown ID gives an empty list.
        return new ArrayList<>(data.getOrDefault(deviceId, Collections.emptyList()));
    }

    @Override
    public void removeAll() {
        data.clear();
    }
}
