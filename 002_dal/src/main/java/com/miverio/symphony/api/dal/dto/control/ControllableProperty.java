/*
 * A mutable request object that carries a property name, a value of any type and a device id to a
 * Controller. The no-argument constructor and the setters let it be filled one field at a time;
 * the three-argument constructor fills it at once.
 */
package com.miverio.symphony.api.dal.dto.control;

/**
 * A control request: the property to change, its new value and the device it belongs to
 */
public class ControllableProperty {
	private String property;
	/**
	 * This is an Object, so each Controller must check or cast the value type it needs.
	 */
	private Object value;
	private String deviceId;

	public ControllableProperty() {
	}

	public ControllableProperty(String property, Object value, String deviceId) {
		this.property = property;
		this.value = value;
		this.deviceId = deviceId;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		return "ControllableProperty{" +
				"property='" + property + '\'' +
				", value=" + value +
				", deviceId='" + deviceId + '\'' +
				'}';
	}
}
