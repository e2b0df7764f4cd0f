package com.miverio.symphony.api.dal.dto.monitor.aggregator;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

/**
 * Aggregated device POJO
 */
@ApiModel
public class AggregatedDevice {
	/**
	 * device type, should not be null or empty. May be (but not limited) one of the following
	 * Camera
	 * RoomControls
	 * Controller
	 * Display
	 * DSP
	 * Touchscreen
	 * Amplifier
	 * OccupancySensor
	 * InputSource
	 * Switcher
	 * VideoCodec
	 * Projector
	 * Shades
	 * Lights
	 * Generic
	 * Unknown
	 */
	@ApiModelProperty(position = 1, required = true, notes = "device type, should not be null or empty."
			+ " May be (but not limited) one of the following", allowableValues = "Camera, RoomControls, Controller, Display, DSP, Touchscreen, Amplifier, OccupancySensor, InputSource, Switcher, VideoCodec, Projector, Shades, Lights, Generic, Unknown", example = "Display")
	private String deviceType;
	/**
	 * device identifier being used in order to determine the device on Symphony side. Should not be null or empty
	 */
	@ApiModelProperty(position = 2, required = true, notes = "device identifier being used in order to determine the device on Symphony side."
			+ " Should not be null or empty", example = "ace1404d-944e-41e5-94fa-7d9f44a539e7")
	private String deviceId;
	/**
	 * physical device name (i.e. "Controller", "Projector", "Switcher", "Amplifier" etc.). Should not be `null` or empty
	 */
	@ApiModelProperty(position = 3, required = true, notes = "physical device name (i.e. 'Controller', 'Projector', 'Switcher', 'Amplifier' etc.)."
			+ " Should not be `null` or empty")
	private String deviceName;
	/**
	 * device maker (i.e. Crestron, Samsung, Sony etc.). Should not be null or empty
	 */
	@ApiModelProperty(position = 4, required = true, notes = " device maker (i.e. 'Crestron', 'Samsung', 'Sony' etc.)."
			+ " Should not be null or empty", example = "Shure")
	private String deviceMake;
	/**
	 * model of the device. Should not be null or empty
	 */
	@ApiModelProperty(position = 5, required = true, notes = " model of the device."
			+ " Should not be null or empty", example = "MXA310")
	private String deviceModel;
	/**
	 * online status
	 */
	@ApiModelProperty(position = 6, required = true, notes = " indication that the device is online."
			+ " true if the device is online, false - otherwise, should not be null", allowableValues = "true, false", example = "true")
	private Boolean deviceOnline;
	/**
	 * device serial number (i.e. A345FD42524100). Should not be `null` or empty
	 */
	@ApiModelProperty(position = 7, required = true, notes = "serial number assigned to the device."
			+ " Should not be `null` or empty", example = "A345FD42524100")
	private String serialNumber;
	/**
	 * list of MAC addresses of device network interfaces (if available, otherwise should be `null`)
	 */
	@ApiModelProperty(position = 8, notes = " list of MAC addresses of device network interfaces (if available, otherwise should be `null`)")
	private List<String> macAddresses;
	/**
	 * physical tag number placed by AVI-SPL on a device, may be null if there is no physical tag
	 */
	@ApiModelProperty(position = 9, notes = "value of a physical tag number placed by AVI-SPL on a device,"
			+ " may be null if there is no physical tag")
	private String miveRioAssetId;
	/**
	 * physical tag number placed by owner on a device. May be null if there is no physical tag
	 */
	@ApiModelProperty(position = 10, notes = "value of a physical tag number placed by owner on a device."
			+ " The value of a tag, may be null if there is no physical tag")
	private String ownerAssetId;
	/**
	 * properties if any (i.e. switch port states etc.)
	 */
	@ApiModelProperty(position = 11, notes = "device properties (if any). Key - a property name, Value - the state of the property."
			+ " Example: `{'properties':{'powerOn':true, 'input':'VGA'}}`")
	private Map<String, String> properties;
	/**
	 * controllable properties (control section) if any
	 *
	 * @deprecated use controllableProperties instead
	 */
	@Deprecated
	@ApiModelProperty(position = 12, notes = "device controllable properties (if any). Key - the property name,"
			+ " Value - one of the supported property types: "
			+ "`Push` (triggers an action), "
			+ "`Toggle` (toggles a property state), "
			+ "`Integer` (updates numerical value of a property), "
			+ "`String` (updates value of a property). "
			+ "\nDifferent types of devices may have different properties to control."
			+ " For example, if a device is of type 'Lights' it potentially may have the following controllable properties: `{'lightsOn':'Toggle', 'lightsPreset': 'Integer', 'reboot': 'Push'}`")
	private Map<String, String> control;
	/**
	 * variable statistics (i.e. lamp state etc.). Different types of devices may report different statistics,
	 * for example, some of the (but not limited) to
	 * `lightsOn`
	 * `lightsPreset`
	 * `shadesUp`
	 * `shadesLevel`
	 * `inputName`
	 * `lampHours`
	 * `selectedInput`
	 * `volume`
	 * `powerOn`
	 */
	@ApiModelProperty(position = 13, notes = " variable statistics of the device. Different types of devices may report different statistics,"
			+ " for example, some of the (but not limited) to ", allowableValues = "lightsOn, lightsPreset, shadesUp, shadesLevel, inputName, lampHours, selectedInput, volume, powerOn", example = "lightsOn")
	private Map<String, String> statistics;
	/**
	 * dynamic statistics (values that can be used in a historical timeline, i.e. temperature, people count etc.)
	 */
	@ApiModelProperty(position = 17, notes = " dynamic statistics of the device, values which can be used in a historical timeline")
	private Map<String, String> dynamicStatistics;
	/**
	 * variable monitored statistics, may be empty but not null
	 * Example:
	 * <br>
	 * {@code
	 * "monitoredStatistics": [
	 * {
	 * "@class": "com.miverio.symphony.api.dal.dto.monitor.GenericStatistics",
	 * "cpuPercentage": 66.8,
	 * "memoryTotal": 128,
	 * "memoryInUse": 128,
	 * "networkIn": 871.10004,
	 * "networkOut": 832.10004,
	 * "numberOfProcesses": 39
	 * "upTime": 3234496,
	 * "memoryPercentage": 100
	 * }
	 * ]}
	 */
	@ApiModelProperty(position = 14, notes = " variable monitored statistics, may be empty but not null."
			+ " Example:"
			+ " `'monitoredStatistics': ["
			+ "{"
			+ "'@class': com.miverio.symphony.api.dal.dto.monitor.GenericStatistics,"
			+ "'cpuPercentage': 66.8,"
			+ "'memoryTotal': 128,"
			+ "'memoryInUse': 128,"
			+ "'networkIn': 871.10004, 'networkOut': 832.10004, 'numberOfProcesses': 39"
			+ " 'upTime': 3234496, 'memoryPercentage': 100"
			+ "}"
			+ "`")
	private List<Statistics> monitoredStatistics;
	/**
	 * UNIX timestamp of the statistics
	 */
	@ApiModelProperty(position = 15, notes = " UNIX timestamp of the statistics")
	private Long timestamp;
	/**
	 * device controllable properties if any (i.e. switch port states etc.)
	 */
	@ApiModelProperty(position = 16, notes = "device controllable properties (if any)."
			+ " `Button` (triggers an action),"
			+ " `DropDown` (drop-down or pick-list of selectable items),"
			+ " `Numeric` (representing a numerical value of a property),"
			+ " `Preset` (list of radio-button types of selectable items),"
			+ " `Slider` (allowing selection from a range of values),"
			+ " `Switch` (toggles a property state),"
			+ " `Text` (representing a numerical value of a property). "
			+ "\nDifferent types of devices may have different properties to control."
			+ " For example, if a device is of type 'Lights' it potentially may have the following controllable properties: `["
			+ "{\"favorite\":true,\"icon\":\"ButtonIcon.png\",\"name\":\"Reboot\",\"timestamp\":1582834649150,"
			+ "\"type\":{\"@class\":\"com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty$Button\","
			+ "\"labelPressed\":\"Rebooting...\"}},"
			+ "{\"favorite\":true,\"icon\":\"PresetIcon.png\",\"name\":\"Lights Preset\",\"timestamp\":1582834649150,"
			+ "\"type\":{\"@class\":\"com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty$Preset\","
			+ "\"labels\":[\"Off\",\"Dim\",\"On\"],\"options\":[1,2,3]},\"value\":2},"
			+ "{\"favorite\":true,\"icon\":\"SwitchIcon.png\",\"name\":\"lightsOn\",\"timestamp\":1582834649150,"
			+ "\"type\":{\"@class\":\"com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty$Switch\","
			+ "\"labelOff\":\"Off\",\"labelOn\":\"On\"},\"value\":true}"
			+ "]`")
	private List<AdvancedControllableProperty> controllableProperties;

	/**
	 * This class declares no constructor, so Jackson uses the implicit no-arg one. The list is
	 * returned itself, not a copy.
	 */
	public List<AdvancedControllableProperty> getControllableProperties() {
		return controllableProperties;
	}

	public void setControllableProperties(List<AdvancedControllableProperty> controllableProperties) {
		this.controllableProperties = controllableProperties;
	}

	/**
	 * The "should not be null or empty" notes and required=true are Swagger documentation only. No
	 * setter here rejects a null or empty value, so producers must enforce them.
	 */
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * deviceId is what identifies the device on the receiving side, so it must stay stable for the
	 * same physical device between reports.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceMake() {
		return deviceMake;
	}

	public void setDeviceMake(String deviceMake) {
		this.deviceMake = deviceMake;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * Boxed and null until set. Unboxing it into a boolean throws a NullPointerException.
	 */
	public Boolean getDeviceOnline() {
		return deviceOnline;
	}

	public void setDeviceOnline(Boolean deviceOnline) {
		this.deviceOnline = deviceOnline;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * The documented way to say that no MAC addresses are known is null, not an empty list.
	 */
	public List<String> getMacAddresses() {
		return macAddresses;
	}

	public void setMacAddresses(List<String> macAddresses) {
		this.macAddresses = macAddresses;
	}

	/**
	 * The name is kept exactly as spelled, because it is also the JSON property name through this
	 * getter and setter pair.
	 */
	public String getMiveRioAssetId() {
		return miveRioAssetId;
	}

	public void setMiveRioAssetId(String miveRioAssetId) {
		this.miveRioAssetId = miveRioAssetId;
	}

	public String getOwnerAssetId() {
		return ownerAssetId;
	}

	public void setOwnerAssetId(String ownerAssetId) {
		this.ownerAssetId = ownerAssetId;
	}

	/**
	 * Values are strings even for flags and numbers; for example, powerOn is stored as "true", not
	 * as a boolean.
	 */
	public Map<String, String> getStatistics() {
		return statistics;
	}

	public void setStatistics(Map<String, String> statistics) {
		this.statistics = statistics;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Nothing copies this map to or from controllableProperties, so a reader of only one of them
	 * misses whatever was set on the other.
	 */
	@Deprecated
	public Map<String, String> getControl() {
		return control;
	}

	@Deprecated
	public void setControl(Map<String, String> control) {
		this.control = control;
	}

	/**
	 * Its Swagger position is 17, so it appears last in the generated model even though it is
	 * declared before monitoredStatistics.
	 */
	public Map<String, String> getDynamicStatistics() {
		return dynamicStatistics;
	}

	public void setDynamicStatistics(Map<String, String> dynamicStatistics) {
		this.dynamicStatistics = dynamicStatistics;
	}

	/**
	 * Documented as "may be empty but not null", yet the field starts as null. Producers must set
	 * at least an empty list.
	 */
	public List<Statistics> getMonitoredStatistics() {
		return monitoredStatistics;
	}

	public void setMonitoredStatistics(List<Statistics> monitoredStatistics) {
		this.monitoredStatistics = monitoredStatistics;
	}

	/**
	 * Boxed and null until set. Unboxing it into a long throws a NullPointerException.
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// The leading newline puts each device on its own line when a list of devices is logged.
		// controllableProperties is not part of this text.
		return "\nAggregatedDevice{" +
				"deviceType='" + deviceType + '\'' +
				", deviceId='" + deviceId + '\'' +
				", deviceName='" + deviceName + '\'' +
				", deviceMake='" + deviceMake + '\'' +
				", deviceModel='" + deviceModel + '\'' +
				", deviceOnline=" + deviceOnline +
				", serialNumber='" + serialNumber + '\'' +
				", macAddresses=" + macAddresses +
				", miveRioAssetId='" + miveRioAssetId + '\'' +
				", ownerAssetId='" + ownerAssetId + '\'' +
				", properties=" + properties +
				", control=" + control +
				", statistics=" + statistics +
				", dynamicStatistics=" + dynamicStatistics +
				", monitoredStatistics=" + monitoredStatistics +
				", timestamp=" + timestamp +
				'}';
	}
}
