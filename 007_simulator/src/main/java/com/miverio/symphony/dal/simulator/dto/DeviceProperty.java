package com.miverio.symphony.dal.simulator.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A bean property of a device in devices.xml: {@code <property name="host" value="127.0.0.1"/>}
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceProperty {

    /**
     * Both values are read from attributes, not child elements, so the field names must match the
     * attribute names.
     */
    @XmlAttribute
    private String name;

    @XmlAttribute
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
