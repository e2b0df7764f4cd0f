/*
 * Creates and prepares one device from a configuration entry. It gets a class loader for the
 * configured JAR from JarLoaderService and instantiates the configured class through its
 * no-argument constructor. It then checks that the object implements Device, copies each
 * configured property onto it as a bean property, and calls init last. Every failure surfaces as a
 * RuntimeException naming the JAR or the class, which DeviceBootstrapService logs for that entry
 * alone.
 */
package com.miverio.symphony.dal.simulator.util;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.dal.simulator.dto.DeviceConfiguration;
import com.miverio.symphony.dal.simulator.dto.DeviceProperty;
import com.miverio.symphony.dal.simulator.service.JarLoaderService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtilsBean2;

/**
 * DeviceLoader is responsible for creating, configuring and initializing a DAL Device
 *
 * @see Device
 * @see BeanUtilsBean2
 * @see JarLoaderService
 *
 */

public class DeviceLoader {

    public Device load(DeviceConfiguration deviceConfiguration, JarLoaderService jarLoader)  {
        Object deviceInstance = null;

        try {
            // A null class loader from the JAR service leads to a NullPointerException on
            // loadClass, which the catch below wraps with the JAR and class names.
            ClassLoader classLoader = jarLoader.load(new File(deviceConfiguration.getJar()));
            deviceInstance = createInstance(deviceConfiguration.getDeviceClassName(), classLoader);
        } catch (Exception e) {
            throw new RuntimeException("Was unable to instantiate DAL device." +
                    " JAR file: " + deviceConfiguration.getJar() +
                    ", device class name: " + deviceConfiguration.getDeviceClassName(), e);
        }

        // The instance is never null here, because a successful newInstance always returns an
        // object, so the getClass call in the message is reached only for a non-Device type.
        if (!DeviceHelper.isDevice(deviceInstance)) {
            throw new RuntimeException("Supplied " + deviceInstance.getClass() + " is not a valid DAL device");
        }

        Device device = (Device) deviceInstance;

        try {
            // Properties are set before init so that init sees the configured values; an exception
            // from either step is wrapped with the class name.
            applyProperties(device, deviceConfiguration.getProperties());
            device.init();
        } catch (Exception e) {
            throw new RuntimeException("Was unable to initialize DAL device. DeviceConfiguration class name: " +
                    deviceConfiguration.getDeviceClassName(), e);
        }

        return device;
    }

    private void applyProperties(Object instance, List<DeviceProperty> properties) throws InvocationTargetException, IllegalAccessException {
        // A null property list throws NullPointerException here, which load wraps as an
        // initialization failure.
        for (DeviceProperty property : properties) {
            try {
                // BeanUtils converts each string value to the setter's parameter type; a failed
                // conversion or setter call stops the loop, so later properties are not applied.
                BeanUtilsBean2.getInstance().setProperty(instance, property.getName(), property.getValue());
            } catch (Exception e) {
                throw new RuntimeException("Failed to apply property " + property.getName() + " to Device instance " + instance, e);
            }
        }
    }

    private Object createInstance(String className, ClassLoader classLoader) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Class.newInstance needs an accessible no-argument constructor and passes on any
        // exception that constructor throws; load wraps either case.
        return classLoader.loadClass(className).newInstance();
    }


}
