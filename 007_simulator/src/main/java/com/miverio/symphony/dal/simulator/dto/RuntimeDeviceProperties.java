/*
 * Describes a device instance for API clients: the class it was built from, its software version
 * and address, and five flags telling which capability interfaces it implements. The flags are
 * boxed Booleans, so an unset flag is null rather than false. The getters follow the getIsX
 * pattern, so bean-based JSON mapping exposes the flags as isX properties.
 */
package com.miverio.symphony.dal.simulator.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel(description = "Represents runtime device properties")
public class RuntimeDeviceProperties {

    @ApiModelProperty(position = 1,
            required = true,
            example = "com.foo.MyDeviceImpl",
            notes = "class name that device instance was instantiated from")
    private String deviceClass;

    /**
     * This is the only property the API model marks as not required, so clients should expect it
     * to be null.
     */
    @ApiModelProperty(position = 2,
            required = false,
            example = "1.2.3",
            notes = "software version of the device")
    private String softwareVersion;

    @ApiModelProperty(position = 3,
            required = true,
            example = "192.168.100.1",
            notes = "IP address / hostname of the device")
    private String address;

    /**
     * Each of the five flags is independent, so one device may set several of them at once.
     */
    @ApiModelProperty(position = 4,
            required = true,
            example = "true",
            notes = "Indicator that shows whether device instance implements Monitorable interface")
    private Boolean isMonitorable;

    @ApiModelProperty(position = 5,
            required = true,
            example = "true",
            notes = "Indicator that shows whether device instance implements Pingable interface")
    private Boolean isPingable;

    @ApiModelProperty(position = 6,
            required = true,
            example = "true",
            notes = "Indicator that shows whether device instance implements SnmpQuerable interface")
    private Boolean isSnmpQuerable;

    @ApiModelProperty(position = 7,
            required = true,
            example = "true",
            notes = "Indicator that shows whether device instance implements Aggregator interface")
    private Boolean isAggregator;

    @ApiModelProperty(position = 8,
            required = true,
            example = "true",
            notes = "Indicator that shows whether device instance implements Controller interface")
    private Boolean isController;

    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The accessor names keep the is prefix after get and set; renaming one side breaks the getIsX
     * and setIsX pairing that bean mapping matches on.
     */
    public Boolean getIsMonitorable() {
        return isMonitorable;
    }

    public void setIsMonitorable(Boolean monitorable) {
        isMonitorable = monitorable;
    }

    public Boolean getIsPingable() {
        return isPingable;
    }

    public void setIsPingable(Boolean pingable) {
        isPingable = pingable;
    }

    public Boolean getIsSnmpQuerable() {
        return isSnmpQuerable;
    }

    public void setIsSnmpQuerable(Boolean snmpQuerable) {
        isSnmpQuerable = snmpQuerable;
    }

    public Boolean getIsAggregator() {
        return isAggregator;
    }

    public void setIsAggregator(Boolean aggregator) {
        isAggregator = aggregator;
    }

    public Boolean getIsController() {
        return isController;
    }

    public void setIsController(Boolean controller) {
        isController = controller;
    }

    @Override
    public String toString() {
        // Reflection prints all eight fields, including null ones.
        return ToStringBuilder.reflectionToString(this);
    }
}
