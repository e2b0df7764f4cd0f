/*
 * Gathers the capability checks and device calls used by the simulator. Each is-method is an
 * instanceof test against one capability interface, so a null device answers false to all of them.
 * The call wrappers run a device method and rethrow any failure as a RuntimeException naming the
 * device. SNMP and control calls first reject devices lacking the interface with
 * IllegalArgumentException. dumpDevice combines the checks into a RuntimeDeviceProperties snapshot
 * that DeviceManager uses for logging, aggregator checks and device listings.
 */
package com.miverio.symphony.dal.simulator.util;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.api.dal.control.Controller;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.dto.snmp.SnmpEntry;
import com.miverio.symphony.api.dal.monitor.Monitorable;
import com.miverio.symphony.api.dal.monitor.aggregator.Aggregator;
import com.miverio.symphony.api.dal.ping.Pingable;
import com.miverio.symphony.api.dal.snmp.SnmpQueryable;
import com.miverio.symphony.dal.simulator.dto.RuntimeDeviceProperties;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DeviceHelper {
    public static boolean isPingable(Device device) {
        return device instanceof Pingable;
    }

    public static boolean isMonitorable(Device device) {
        return device instanceof Monitorable;
    }

    public static boolean isAggregator(Device device) {
        return device instanceof Aggregator;
    }

    public static boolean isSnmpQuerable(Device device) {
        return device instanceof SnmpQueryable;
    }

    public static boolean isController(Device device) {
        return device instanceof Controller;
    }

    /**
     * Any failure from the device, checked or not, is rethrown unchecked, so callers such as
     * DevicePoller need only a single catch.
     */
    public static int ping(Pingable pingableDevice) {
        try {
            return pingableDevice.ping();
        } catch (Exception e) {
            throw new RuntimeException("Unable to ping device " + pingableDevice, e);
        }
    }

    /**
     * Used by DeviceLoader to confirm that a reflectively created object implements Device before
     * casting it.
     */
    public static boolean isDevice(Object device) {
        return device instanceof Device;
    }

    public static List<Statistics> getStatistics(Monitorable monitorableDevice) {
        try {
            // Returns the device's list as given; DevicePoller reads its first element, so an
            // empty list makes that cycle fail.
            return monitorableDevice.getMultipleStatistics();
        } catch (Exception e) {
            throw new RuntimeException("Unable to get statistics from the device " + monitorableDevice, e);
        }
    }

    public static Collection<SnmpEntry> getSnmpData(Device device, Collection<String> snmpOids) {
        // A null device fails this check too, so an unknown device ID surfaces as
        // IllegalArgumentException rather than NullPointerException.
        if (!isSnmpQuerable(device)) {
            throw new IllegalArgumentException("Device " + device + " is not a SnmpQuerable");
        }

        SnmpQueryable snmpQuerableDevice = (SnmpQueryable) device;
        try {
            return snmpQuerableDevice.querySnmp(snmpOids);
        } catch (Exception e) {
            throw new RuntimeException("Unable to get SNMP data from the device " + device, e);
        }
    }

    public static void sendControllerCommand(Device device, ControllableProperty property) {
        // The capability check runs before the cast, so a device without Controller gets
        // IllegalArgumentException and never a ClassCastException.
        if (!isController(device)) {
            throw new IllegalArgumentException("Device " + device + " is not a Controller");
        }

        Controller controllerDevice = (Controller) device;
        try {
            controllerDevice.controlProperty(property);
        } catch (Exception e) {
            throw new RuntimeException("Unable to send a controller command to device " + device, e);
        }
    }

    public static List<AggregatedDevice> getAggregatedStatistics(Aggregator aggregatorDevice) {
        // Unlike the other wrappers, a null argument fails here with NullPointerException before
        // the device is called.
        Objects.requireNonNull(aggregatorDevice);
        try {
            return aggregatorDevice.retrieveMultipleStatistics();
        } catch (Exception e) {
            throw new RuntimeException("Unable to get statistics from the device " + aggregatorDevice, e);
        }
    }

    /**
     * Builds the snapshot from the same instanceof checks as above, so its flags always agree with
     * what DevicePoller and DeviceManager test.
     */
    public static RuntimeDeviceProperties dumpDevice(Device device) {
        Objects.requireNonNull(device);
        RuntimeDeviceProperties deviceProperties = new RuntimeDeviceProperties();

        // A failing version lookup is ignored and leaves the software version unset, so one faulty
        // device method cannot stop registration or listing.
        try {
            deviceProperties.setSoftwareVersion(device.retrieveSoftwareVersion().getVersion());
        } catch (Exception e) {
            // ignore
        }
        // Class.toString adds a kind prefix, so the value looks like "class
        // com.example.SomeDevice" and not the bare class name.
        deviceProperties.setDeviceClass(device.getClass().toString());
        deviceProperties.setAddress(device.getAddress());
        deviceProperties.setIsMonitorable(isMonitorable(device));
        deviceProperties.setIsPingable(isPingable(device));
        deviceProperties.setIsSnmpQuerable(isSnmpQuerable(device));
        deviceProperties.setIsAggregator(isAggregator(device));
        deviceProperties.setIsController(isController(device));

        return deviceProperties;
    }
}
