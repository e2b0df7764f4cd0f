/*
 * Keeps the registry of live devices and runs one repeating poll task per device. addDevice stores
 * a device through DeviceDal, which returns its UUID, and immediately schedules a DevicePoller for
 * that ID on a shared 16-thread scheduler. The resulting ScheduledFuture is kept in devicePollers
 * under the same ID so it can be cancelled later. Lookups, SNMP reads and controller commands
 * fetch the device by ID and delegate to DeviceHelper, while collected statistics live in
 * DeviceStatsDal. removeDevices cancels every poller before wiping both stores, and bean
 * destruction shuts the scheduler down.
 */
package com.miverio.symphony.dal.simulator.service;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;
import com.miverio.symphony.dal.simulator.dal.DeviceDal;
import com.miverio.symphony.dal.simulator.dal.DeviceStatsDal;
import com.miverio.symphony.dal.simulator.dto.RuntimeDevice;
import com.miverio.symphony.dal.simulator.util.DeviceHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * DeviceManager is responsible for managing device lifetime through device poller implementation.
 *
 * @see DevicePoller
 *
 */

@Service
public class DeviceManager {

    @Autowired
    private DeviceDal deviceDal;

    @Autowired
    private DeviceStatsDal deviceStatsDal;

    /**
     * Interval in seconds between the starts of successive poll cycles for one device; defaults to
     * 5.
     */
    @Value("${pollingPeriod:5}")
    private int pollingPeriod;

    /**
     * Holds one entry per device whose poller is running; stopPolling removes the entry, which
     * lets a later startPolling for that ID schedule a new task.
     */
    private Map<UUID, ScheduledFuture> devicePollers = new ConcurrentHashMap<>();

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * At most 16 poll cycles run at the same moment; with more devices, due cycles wait for a free
     * thread.
     */
    private ScheduledExecutorService devicePollerService = Executors.newScheduledThreadPool(16);

    public UUID addDevice(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("Device must not be null");
        }

        // The device is stored before polling starts because startPolling fetches it back from
        // DeviceDal by this ID.
        UUID deviceId = deviceDal.insert(device);
        logger.info("Successfully registered device instance {} with ID {}", device, deviceId);
        logger.info("Device {} has following capabilities: {}", deviceId, DeviceHelper.dumpDevice(device));
        startPolling(deviceId);

        return deviceId;
    }

    public boolean isAggregator(UUID deviceId) {
        if (deviceId == null) {
            throw new IllegalArgumentException("Device ID must not be null");
        }
        Device device = deviceDal.getDeviceById(deviceId);
        // An unknown ID yields false instead of an exception, unlike the other ID-based
        // operations, which reject only a null ID.
        return device != null ? DeviceHelper.dumpDevice(device).getIsAggregator() : false;
    }

    public void removeDevices() {
        logger.info("Going to stop polling for all devices");
        // Pollers are stopped for every stored ID before the data is removed; an ID without a
        // poller only logs an error, so cleanup still completes.
        deviceDal.findAll().keySet().forEach(this::stopPolling);

        logger.info("Going to cleanup device data");
        deviceDal.removeAll();
        deviceStatsDal.removeAll();
    }

    public Collection<SnmpEntry> retrieveSnmpData(UUID deviceId, String[] snmpOids) {
        if (deviceId == null) {
            throw new IllegalArgumentException("Device ID must not be null");
        }

        logger.info("Going to fetch SNMP data from the device " + deviceId);
        // A null snmpOids array makes Arrays.asList throw NullPointerException; a lookup that
        // yields null fails DeviceHelper's capability check and becomes IllegalArgumentException.
        return DeviceHelper.getSnmpData(deviceDal.getDeviceById(deviceId), Arrays.asList(snmpOids));
    }

    public void sendControllerCommand(UUID deviceId, ControllableProperty controllableProperty) {
        if (deviceId == null) {
            throw new IllegalArgumentException("Device ID must not be null");
        }

        logger.info("Going to send controller command to device " + deviceId);
        DeviceHelper.sendControllerCommand(deviceDal.getDeviceById(deviceId), controllableProperty);
    }

    public void stopPolling(UUID deviceId) {
        // Removing the entry first means a second stop for the same ID finds nothing and only logs
        // an error instead of throwing.
        ScheduledFuture devicePoller = devicePollers.remove(deviceId);
        if (devicePoller == null) {
            logger.error("Cannot stop poller for a device {}. There are no active pollers at the moment.", deviceId);
            return;
        }

        // Passing true interrupts a poll cycle that is running and prevents any later runs of this
        // task.
        devicePoller.cancel(true);
    }

    public void startPolling(UUID deviceId) {
        // A duplicate start request is logged and ignored, so a device never gets two pollers
        // through this method.
        if (devicePollers.containsKey(deviceId)) {
            logger.warn("Requested to start poller thread for a device {} while it's already started", deviceId);
            return;
        }

        Device device = deviceDal.getDeviceById(deviceId);
        // The first cycle runs one second after scheduling, then at fixed-rate steps: with the
        // default period of 5 the runs start at about 1 s, 6 s and 11 s. A cycle that overruns
        // delays the next one instead of running beside it.
        ScheduledFuture<?> scheduledFuture = devicePollerService.scheduleAtFixedRate(new DevicePoller(deviceId, device, deviceStatsDal), 1, pollingPeriod, TimeUnit.SECONDS);

        devicePollers.put(deviceId, scheduledFuture);
    }

    public List<RuntimeDevice> findAllDevices() {
        // Each entry becomes a RuntimeDevice pairing the ID with a capability snapshot from
        // dumpDevice.
        return deviceDal.findAll()
                .entrySet().stream()
                .map(entry -> new RuntimeDevice(entry.getKey(), DeviceHelper.dumpDevice(entry.getValue())))
                .collect(Collectors.toList());
    }

    public List<?> findDeviceStats(UUID deviceId) {
        return deviceStatsDal.findAll(deviceId);
    }

    @PreDestroy
    public void destroy() {
        // Interrupts running poll cycles and drops every pending one; the pollers map is left as
        // it is.
        devicePollerService.shutdownNow();
    }
}
