/*
 * Performs one poll cycle for a single device and is run repeatedly by DeviceManager's scheduler.
 * It probes the device by capability: a ping if it is Pingable, then aggregated statistics if it
 * is an Aggregator, or else its statistics if it is Monitorable. Each statistics result is stored
 * with the current time in DeviceStatsDal. Each step adds a line to a text report that is logged
 * at the end. Any exception is caught so the scheduled task keeps repeating, because an exception
 * escaping a fixed-rate task cancels its later runs.
 */
package com.miverio.symphony.dal.simulator.service;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.monitor.Monitorable;
import com.miverio.symphony.api.dal.monitor.aggregator.Aggregator;
import com.miverio.symphony.api.dal.ping.Pingable;
import com.miverio.symphony.dal.simulator.dal.DeviceStatsDal;
import com.miverio.symphony.dal.simulator.dto.StatisticsHolder;
import com.miverio.symphony.dal.simulator.util.DeviceHelper;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DevicePoller is Runnable task that performs a single poll cycle of a device.
 * Depending on a device class and capabilities, it polls device statistics and stores it in the datastore.
 *
 * @see DeviceManager
 * @see DeviceStatsDal
 *
 */

public class DevicePoller implements Runnable {
    private final UUID deviceId;
    private final Device device;
    private final DeviceStatsDal deviceStatsDal;

    private Logger logger = LoggerFactory.getLogger(getClass());

    public DevicePoller(UUID deviceId, Device device, DeviceStatsDal deviceStatsDal) {
        this.deviceId = deviceId;
        this.device = device;
        this.deviceStatsDal = deviceStatsDal;
    }

    @Override
    public void run() {
        logger.info("Starting poll cycle for a device {}", deviceId);

        try {
            StringBuilder deviceReport = new StringBuilder();

            if (DeviceHelper.isPingable(device)) {
                // Ping latency only goes into the log report; it is not stored in DeviceStatsDal.
                deviceReport.append(String.format("- ping latency: %d ms", DeviceHelper.ping((Pingable) device))).append("\n");
            }

            // The aggregator branch is checked first, so a device that is both an Aggregator and
            // Monitorable has only its aggregated statistics stored.
            if (DeviceHelper.isAggregator(device)) {
                StatisticsHolder<List<AggregatedDevice>> stats = new StatisticsHolder<>(System.currentTimeMillis(), DeviceHelper.getAggregatedStatistics((Aggregator) device));
                deviceStatsDal.insert(deviceId, stats);
                deviceReport.append(String.format("- aggregated stats: [%d records], data: %s", stats.getStatistics().size(), stats)).append("\n");
            } else if (DeviceHelper.isMonitorable(device)) {
                List<Statistics> stats = DeviceHelper.getStatistics((Monitorable) device);
                // Only the first Statistics element is stored, while the whole list is logged; an
                // empty list throws here and nothing is stored for that cycle.
                deviceStatsDal.insert(deviceId, new StatisticsHolder<>(System.currentTimeMillis(), stats.get(0)));
                deviceReport.append(String.format("- stats: %s", stats)).append("\n");
            }

            logger.info("Stats for device {} acquired:\n{}", deviceId, deviceReport.toString());
        } catch (Exception e) {
            logger.error("Error while communicating with the device {}", deviceId, e);
        }
    }
}
