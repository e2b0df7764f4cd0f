/*
 * Maps the root devices element of devices.xml through JAXB, collecting each repeated device child
 * into one list.
 */
package com.miverio.symphony.dal.simulator.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of devices.xml: {@code <devices><device>...</device></devices>}
 */
@XmlRootElement(name = "devices")
@XmlAccessorType(XmlAccessType.FIELD)
public class DevicesConfiguration {

    /**
     * No wrapper element: device entries sit directly under the root.
     */
    @XmlElement(name = "device")
    private List<DeviceConfiguration> devices;

    public List<DeviceConfiguration> getDevices() {
        return devices;
    }
}
