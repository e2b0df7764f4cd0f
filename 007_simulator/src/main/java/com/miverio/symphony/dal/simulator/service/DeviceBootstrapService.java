/*
 * Builds the running device set from a devices.xml descriptor when the Spring context starts, and
 * rebuilds it on request. Loading reads the descriptor and asks DeviceLoader to create each
 * configured device through the shared JAR loader. Each instance goes to DeviceManager, which
 * registers it and starts its poller. A reload has DeviceManager stop every poller and clear
 * stored devices and statistics, waits, then runs the same load again.
 */
package com.miverio.symphony.dal.simulator.service;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.dal.simulator.dto.DeviceConfiguration;
import com.miverio.symphony.dal.simulator.util.DeviceConfigurationParser;
import com.miverio.symphony.dal.simulator.util.DeviceLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service is responsible for initializing devices at the startup
 *
 * @see com.miverio.symphony.dal.simulator.dto.DeviceConfiguration
 * @see com.miverio.symphony.dal.simulator.dto.DevicesConfiguration
 * @see DeviceManager
 *
 */

@Service
public class DeviceBootstrapService {

    /**
     * Directory that is joined with "/devices.xml" to form the descriptor path, so the property
     * names the folder and not the file itself.
     */
    @Value("${devicesXmlPath:}")
    private String devicesXmlPath;

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private JarLoaderService jarLoader;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * An exception thrown from here, such as a missing descriptor, makes Spring fail to create
     * this bean and so stops context startup.
     */
    @PostConstruct
    private void init() {
        loadDevices();
    }

    private void loadDevices() {
        File devicesXml = new File(String.format("%s/devices.xml", devicesXmlPath));
        // Absence is fatal rather than treated as an empty device list, both at startup and during
        // a reload.
        if (!devicesXml.exists()) {
            throw new RuntimeException("device.xml hasn't been found at path " + devicesXml);
        }

        List<DeviceConfiguration> deviceConfigurations = DeviceConfigurationParser.read(devicesXml).getDevices();
        logger.info("Found {} deviceConfigurations in the {}", deviceConfigurations.size(), devicesXml);

        // Each configuration is handled on its own: a failure to load or register one entry is
        // logged and skipped, so the remaining entries still load and the failed device is never
        // registered.
        deviceConfigurations.forEach((deviceConfiguration) -> {
            logger.info("Starting device initialization from configuration: {} ", deviceConfiguration);

            try {
                DeviceLoader deviceLoader = new DeviceLoader();
                Device deviceInstance = deviceLoader.load(deviceConfiguration, jarLoader);
                // Registration also starts polling, so a device begins to be polled as soon as it
                // is added here.
                deviceManager.addDevice(deviceInstance);
                logger.info("Device of class {} successfully initialized with instance {}", deviceConfiguration.getDeviceClassName(), deviceInstance);
            } catch (Exception e) {
                logger.error("Failed to initialize device from configuration {}", deviceConfiguration, e);
            }
        });
    }

    public void reloadDevices() {
        logger.info("Triggered all devices reload");
        // Pollers are cancelled and stored devices and statistics are deleted before the pause, so
        // queries during the wait see no devices.
        deviceManager.removeDevices();

        // Gives cancelled poll cycles time to finish before new instances start; an interrupt keeps
        // its flag and stops the reload before devices are loaded again.
        try {
            TimeUnit.SECONDS.sleep(5);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            return;
        }

        // Reads devices.xml again from disk, so edits to the descriptor take effect on reload; a
        // descriptor removed since startup makes this throw.
        loadDevices();
    }

}
