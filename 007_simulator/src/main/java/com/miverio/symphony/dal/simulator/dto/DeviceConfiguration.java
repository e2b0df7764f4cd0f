package com.miverio.symphony.dal.simulator.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * One device of devices.xml: the JAR holding its class, the class name and the bean properties to apply,
 * {@code <properties><property name="host" value="127.0.0.1"/></properties>}
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceConfiguration {

    /**
     * With FIELD access, each field binds to the element of the same name (<jar>,
     * <deviceClassName>), so renaming a field changes what is read.
     */
    private String jar;

    private String deviceClassName;

    /**
     * The list is read from <property> elements inside a <properties> wrapper. It stays null when
     * <properties> is missing.
     */
    @XmlElementWrapper(name = "properties")
    @XmlElement(name = "property")
    private List<DeviceProperty> properties;

    public String getJar() {
        return jar;
    }

    public String getDeviceClassName() {
        return deviceClassName;
    }

    public List<DeviceProperty> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "DeviceConfiguration{" +
                "jar='" + jar + '\'' +
                ", deviceClassName='" + deviceClassName + '\'' +
                ", properties=" + properties +
                '}';
    }
}
