package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.api.dal.control.Controller;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.monitor.aggregator.Aggregator;
import com.miverio.symphony.dal.util.AggregatedDeviceMapper;
import com.miverio.symphony.dal.util.JsonUtils;
import com.miverio.symphony.dal.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.voodoodyne.jackson.jsog.JSOGGenerator;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Base for aggregators reached over REST. It reads the full device list from one GET endpoint and
 * sends each control as a POST to a per-device endpoint. The relative paths default to "devices"
 * and "control/", and internalInit may prefix them from the host. No authentication is done here.
 */
public abstract class AggregatorClient extends RestCommunicator implements Aggregator, Controller {

    private static final String DEVICES_URI = "devices";
    /**
     * The trailing slash matters because buildControlPropertyUri appends the device id with no
     * separator, so "control/" + "dev42" gives "control/dev42".
     */
    private static final String CONTROL_URI = "control/";

    /**
     * Both paths are relative to the connection base. internalInit may overwrite them with a
     * prefix taken from the host.
     */
    private String baseGetStatisticsUri;
    private String baseControlPropertyUri;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * AggregatedDevice transfer object, used as a bean for serialization and deserialization of aggregated device data
     * as JSON requests and replies. <br/>
     * Instances are converted to {@link AggregatedDevice} by {@link AggregatedDeviceMapper}.
     */
    public static class AggregatedDeviceWrapper {

        @Deprecated
        @ApiModelProperty(position = 1, required = true, notes = "device type, should not be null or empty. Deprecated and should use category instead. May be (but not limited to) one of the following",
                allowableValues = "Camera, RoomControls, Controller, Display, DSP, Touchscreen, Amplifier, OccupancySensor, InputSource, Switcher, VideoCodec, Projector, Shades, Lights, Generic", example = "Display")
        private String deviceType;
        @ApiModelProperty(position = 2, required = true,
                notes = "device category, should not be null or empty. May be (but not limited) one of the following",
                allowableValues = "Camera, RoomControls, Controller, Display, DSP, Touchscreen, Amplifier, OccupancySensor, InputSource, Switcher, VideoCodec, Projector, Shades, Lights, Generic, Unknown", example = "Display")
        private String category;
        @ApiModelProperty(position = 3, required = true, notes = "unique device identifier being used by aggregator to identify device. Should not be null or empty", example = "ace1404d-944e-41e5-94fa-7d9f44a539e7")
        private String deviceId;
        @ApiModelProperty(position = 4, required = true, notes = "device name. Should not be null or empty")
        private String deviceName;
        @ApiModelProperty(position = 5, required = true, notes = "device manufacturer (i.e. 'Crestron', 'Samsung', 'Sony' etc.). Should not be null or empty", example = "Shure")
        private String deviceMake;
        @ApiModelProperty(position = 6, required = true, notes = "device model. Should not be null or empty", example = "MXA310")
        private String deviceModel;
        @ApiModelProperty(position = 7, required = true, notes = "indicator whether device is online and can be reached by aggregator. Should not be null or empty", allowableValues = "true, false", example = "true")
        private Boolean deviceOnline;
        @ApiModelProperty(position = 8, notes = "serial number assigned to device (if avaialable)", example = "A345FD42524100")
        private String serialNumber;
        @ApiModelProperty(position = 9, notes = "list of MAC addresses of device network interfaces (if available)")
        private List<String> macAddresses;
        @ApiModelProperty(position = 10, notes = "value of a physical tag number placed by Northwind AV on a device (if available)")
        private String miveRioAssetId;
        @ApiModelProperty(position = 11, notes = "value of a physical tag number placed by owner on a device (if available)")
        private String ownerAssetId;
        @ApiModelProperty(position = 12, notes = "name/value map of extra device properties (if avalable). This map can contain any device properties not covered above, e.g. host name, firmware version, etc.", example = "{\"OS version\":\"CentOS 7\", \"firmwareVersion\":\"4.1.5.2532\"}")
        private Map<String, String> properties;
        @ApiModelProperty(position = 13,
                notes = "name/value map of dynamic device properties (if available). This map should contain device properties which can change their values dynamically, e.g. volume level, lights preset, microphone mute status, etc. Different types of devices may report different statistics, for example, some (but not limited to) of the following",
                allowableValues = "lightsOn, lightsPreset, shadesUp, shadesLevel, lampHours, selectedInput, volume, powerOn", example = "{\"powerOn\":true, \"input\":\"VGA\"}")
        private Map<String, String> statistics;
        @ApiModelProperty(position = 14,
                notes = "name/value map of dynamic device properties (if available). This map should contain device properties with values which can be used in a historical timelime, e.g. packet loss, frame rate, CPU usage, room occupancy, etc. Different types of devices may report different statistics, for example, some (but not limited to) of the following",
                allowableValues = "Temperature, InletActivePower, InletLineFrequency, InletRMSCurrent, InletRMSVoltage, RoomAnalytics#CurrentPeopleCount", example = "{\"Temperature\":95, \"RoomAnalytics#CurrentPeopleCount\":7}")
        private Map<String, String> dynamicStatistics;
        @ApiModelProperty(position = 15,
                notes = "list of advanced statistics (if available). This list can contain well defined statistic objects supported by Symphony DAL Java APIs (e.g. video conferencing device statistics, MCU statistics, computer statistics, etc.). Note that one of the supported statistics is ExtendedStatistics, which wraps the same maps as statistics and control (or advancedControl) properties. Either way can be used, but they should not be combined in the same payload. Example: [{\"@class\": com.miverio.symphony.api.dal.dto.monitor.GenericStatistics, \"cpuPercentage\": 66.8, \"memoryTotal\": 128, \"memoryInUse\": 128, \"networkIn\": 871.10004, \"networkOut\": 832.10004, \"numberOfProcesses\": 39, \"upTime\": 3234496, \"memoryPercentage\": 100}]")
        private List<Statistics> monitoredStatistics;
        @ApiModelProperty(position = 16,
                notes = "map of controllable device properties (if available). This map can contain device properties which can be controlled by aggregator, key (property name) must match corresponding key in statistics map, and value should indicate control property type. Supported types: Push (triggers an action), Toggle (toggles property state), Integer (updates numeric value of the property), String (updates text representation of property value). Note that control property is deprecated since v4.9 of Symphony, advancedControl should be used instead. Different types of devices may have different properties to control. For example, if a device is of type 'Lights' it potentially may have the following controllable properties: {\"lightsOn\":\"Toggle\", \"lightsPreset\": \"Integer\", \"reboot\": \"Push\"}")
        @Deprecated
        private Map<String, String> control;
        @ApiModelProperty(position = 17,
                notes = "map of controllable device properties (if available). This map can contain device properties which can be controlled by aggregator, key (property name) must match corresponding key in statistics map, and value should indicate control property type. Push (triggers an action), Toggle (toggles property state), DropDown (drop-down or pick-list of selectable items), Preset (list of radio-button types of selectable items), Slider (numeric with a range of values), Integer (updates numeric value of the property), String (updates text representation of property value). Different types of devices may have different properties to control. For example, if a device is of type 'Lights' it potentially may have the following controllable properties: {\"lightsOn\":{\"type\":Toggle\",\"labels\":[\"Off\",\"On\"]},\"lightsPreset\":{\"type\":Preset\",\"labels\":[\"Off\",\"Dim\",\"On\"],\"options\":[0,1,2]},\"reboot\":{\"type\":\"Push\",\"labels\":[\"Reboot\",\"Rebooting...\"]}}")
        private Map<String, ControlType> advancedControl;
        @ApiModelProperty(position = 18,
                notes = "map of control type references (optional). Available since v4.9 of Symphony and allows to define control type reference to be re-used in JSON message. References can be used to reduce size of JSON payload if the same control type needs to be used for multiple controllable properties (e.g., switcher with 16 channels, etc.). Example: \"typeReferences\":{\"Lights Preset\":{\"@id\":\"Lights Preset\",\"type\":\"Preset\",\"options\":[0,1,2],\"labels\":[\"Off\",\"Dim\",\"On\"]}},\"advancedControl\":{\"Main Lights\":{\"@ref\":\"Lights Preset\"},\"Conference Lights\":{\"@ref\":\"Lights Preset\"},\"Waiting Room Lights\":{\"@ref\":\"Lights Preset\"}}")
        private Map<String, ControlType> typeReferences;
        @ApiModelProperty(position = 19, notes = "timestamp (in milliseconds) when statistic properties were collected (if not provided, timestamp of API call will be used)")
        private Long timestamp;
        @ApiModelProperty(position = 20, required = false, notes = "device type, can be null or empty. May be one of the following", allowableValues = "AV Devices, Codecs, Computer, Infrastructure", example = "AV Devices")
        private String type;

        /**
         * Retrieves {@code deviceType}. For compatibility with previous versions of SDK.
         *
         * @return value of {@link #deviceType}
         */
        @Deprecated
        public String getDeviceType() {
            return deviceType;
        }

        /**
         * Getter for {@code category}. If {@code category} is null retrieves the value from deprecated {@code deviceType}
         * For compatibility with previous versions of SDK.
         *
         * @return value of {@link #category}
         */
        public String getCategory() {
            // An explicit category wins. When it is absent, the deprecated deviceType stands in,
            // so payloads that send only deviceType still yield a category. If both are missing,
            // the result is null.
            if(null != category) {
                return category;
            }
            return deviceType;
        }

        /**
         * Sets {@code deviceType}, and {@code category} too if it is not set yet. For compatibility with previous versions of SDK.
         *
         * @param deviceType new value of {@link #deviceType}
         */
        @Deprecated
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            // Copy into category only while it is still unset, so an explicit category survives
            // whichever of the two setters the JSON reader calls first.
            if(null == category) {
                category = deviceType;
            }
        }

        /**
         * Sets {@code category} value
         *
         * @param category new value of {@link #category}
         */
        public void setCategory(String category) {
            // Overwrites unconditionally. If deviceType arrived first and filled category, a later
            // explicit category replaces that copy.
            this.category = category;
        }

        /**
         * Retrieves {@code type}
         *
         * @return value of {@link #type}
         */
        public String getType() {
            return type;
        }

        /**
         * Sets {@code type} value
         *
         * @param type new value of {@link #type}
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * Retrieves {@code deviceId}
         *
         * @return value of {@link #deviceId}
         */
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * Sets {@code deviceId}
         *
         * @param deviceId new value of {@link #deviceId}
         */
        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Retrieves {@code deviceName}
         *
         * @return value of {@link #deviceName}
         */
        public String getDeviceName() {
            return deviceName;
        }

        /**
         * Sets {@code deviceName}
         *
         * @param deviceName new value of {@link #deviceName}
         */
        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * Retrieves {@code deviceMake}
         *
         * @return value of {@link #deviceMake}
         */
        public String getDeviceMake() {
            return deviceMake;
        }

        /**
         * Sets {@code deviceMake}
         *
         * @param deviceMake new value of {@link #deviceMake}
         */
        public void setDeviceMake(String deviceMake) {
            this.deviceMake = deviceMake;
        }

        /**
         * Retrieves {@code deviceModel}
         *
         * @return value of {@link #deviceModel}
         */
        public String getDeviceModel() {
            return deviceModel;
        }

        /**
         * Sets {@code deviceModel}
         *
         * @param deviceModel new value of {@link #deviceModel}
         */
        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        /**
         * Retrieves {@code deviceOnline}
         *
         * @return value of {@link #deviceOnline}
         */
        public Boolean getDeviceOnline() {
            return deviceOnline;
        }

        /**
         * Sets {@code deviceOnline}
         *
         * @param deviceOnline new value of {@link #deviceOnline}
         */
        public void setDeviceOnline(Boolean deviceOnline) {
            this.deviceOnline = deviceOnline;
        }

        /**
         * Retrieves {@code serialNumber}
         *
         * @return value of {@link #serialNumber}
         */
        public String getSerialNumber() {
            return serialNumber;
        }

        /**
         * Sets {@code serialNumber}
         *
         * @param serialNumber new value of {@link #serialNumber}
         */
        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        /**
         * Retrieves {@code macAddresses}
         *
         * @return value of {@link #macAddresses}
         */
        public List<String> getMacAddresses() {
            return macAddresses;
        }

        /**
         * Sets {@code macAddresses}
         *
         * @param macAddresses new value of {@link #macAddresses}
         */
        public void setMacAddresses(List<String> macAddresses) {
            this.macAddresses = macAddresses;
        }

        /**
         * Retrieves {@code miveRioAssetId}
         *
         * @return value of {@link #miveRioAssetId}
         */
        public String getMiveRioAssetId() {
            return miveRioAssetId;
        }

        /**
         * Sets {@code miveRioAssetId}
         *
         * @param miveRioAssetId new value of {@link #miveRioAssetId}
         */
        public void setMiveRioAssetId(String miveRioAssetId) {
            this.miveRioAssetId = miveRioAssetId;
        }

        /**
         * Retrieves {@code ownerAssetId}
         *
         * @return value of {@link #ownerAssetId}
         */
        public String getOwnerAssetId() {
            return ownerAssetId;
        }

        /**
         * Sets {@code ownerAssetId}
         *
         * @param ownerAssetId new value of {@link #ownerAssetId}
         */
        public void setOwnerAssetId(String ownerAssetId) {
            this.ownerAssetId = ownerAssetId;
        }

        /**
         * Retrieves {@code properties}
         *
         * @return value of {@link #properties}
         */
        public Map<String, String> getProperties() {
            return properties;
        }

        /**
         * Sets {@code properties}
         *
         * @param properties new value of {@link #properties}
         */
        public void setProperties(Map<String, String> properties) {
            this.properties = properties;
        }

        /**
         * Retrieves {@code statistics}
         *
         * @return value of {@link #statistics}
         */
        @Deprecated
        public Map<String, String> getStatistics() {
            return statistics;
        }

        /**
         * Sets {@code statistics}
         *
         * @param statistics new value of {@link #statistics}
         */
        @Deprecated
        public void setStatistics(Map<String, String> statistics) {
            this.statistics = statistics;
        }

        /**
         * Retrieves {@code dynamicStatistics}
         *
         * @return value of {@link #dynamicStatistics}
         */
        public Map<String, String> getDynamicStatistics() {
            return dynamicStatistics;
        }

        /**
         * Sets {@code dynamicStatistics}
         *
         * @param dynamicStatistics new value of {@link #dynamicStatistics}
         */
        public void setDynamicStatistics(Map<String, String> dynamicStatistics) {
            this.dynamicStatistics = dynamicStatistics;
        }

        /**
         * Retrieves {@code monitoredStatistics}
         *
         * @return value of {@link #monitoredStatistics}
         */
        public List<Statistics> getMonitoredStatistics() {
            return monitoredStatistics;
        }

        /**
         * Sets {@code monitoredStatistics}
         *
         * @param monitoredStatistics new value of {@link #monitoredStatistics}
         */
        public void setMonitoredStatistics(List<Statistics> monitoredStatistics) {
            this.monitoredStatistics = monitoredStatistics;
        }

        /**
         * Retrieves {@code control}
         *
         * @return value of {@link #control}
         */
        @Deprecated
        public Map<String, String> getControl() {
            return control;
        }

        /**
         * Sets {@code control}
         *
         * @param control new value of {@link #control}
         */
        @Deprecated
        public void setControl(Map<String, String> control) {
            this.control = control;
        }

        /**
         * Retrieves {@code advancedControl}
         *
         * @return value of {@link #advancedControl}
         */
        public Map<String, ControlType> getAdvancedControl() {
            return advancedControl;
        }

        /**
         * Sets {@code advancedControl}
         *
         * @param advancedControl new value of {@link #advancedControl}
         */
        public void setAdvancedControl(Map<String, ControlType> advancedControl) {
            this.advancedControl = advancedControl;
        }

        /**
         * Retrieves {@code typeReferences}
         *
         * @return value of {@link #typeReferences}
         */
        public Map<String, ControlType> getTypeReferences() {
            return typeReferences;
        }

        /**
         * Sets {@code typeReferences}
         *
         * @param typeReferences new value of {@link #typeReferences}
         */
        public void setTypeReferences(Map<String, ControlType> typeReferences) {
            this.typeReferences = typeReferences;
        }

        /**
         * Retrieves {@code timestamp}
         *
         * @return value of {@link #timestamp}
         */
        public Long getTimestamp() {
            return timestamp;
        }

        /**
         * Sets {@code timestamp}
         *
         * @param timestamp new value of {@link #timestamp}
         */
        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Build JSON string from this object
         *
         * @return JSON string
         */
        @Override
        public String toString() {
            // Falls back to the default Object text when JsonUtils yields no JSON, so this never
            // returns null.
            String value = JsonUtils.buildJsonString(this, true);
            return (null != value ? value : super.toString());
        }
    }

    /**
     * Object representing control type, which is supported by device for the controllable properties.
     * ControlType objects can be defined within advancedControl property and typeReferences property (for re-usable types - if references would be used)
     */
    @JsonIdentityInfo(generator = JSOGGenerator.class)
    public static class ControlType {
        private String type;
        /**
         * Kept as Object[] so the JSON may carry numbers or strings, e.g. [0,1,2] in the preset
         * example.
         */
        private Object[] options;
        private String[] labels;
        private Long gracePeriod;

        /**
         * Retrieves {@code type}
         *
         * @return value of {@link #type}
         */
        public String getType() {
            return type;
        }

        /**
         * Sets {@code type}
         *
         * @param type new value of {@link #type}
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * Retrieves {@code options}
         *
         * @return value of {@link #options}
         */
        public Object[] getOptions() {
            return options;
        }

        /**
         * Sets {@code options}
         *
         * @param options new value of {@link #options}
         */
        public void setOptions(Object[] options) {
            this.options = options;
        }

        /**
         * Retrieves {@code labels}
         *
         * @return value of {@link #labels}
         */
        public String[] getLabels() {
            return labels;
        }

        /**
         * Sets {@code labels}
         *
         * @param labels new value of {@link #labels}
         */
        public void setLabels(String[] labels) {
            this.labels = labels;
        }

        /**
         * Getter method for {@link #gracePeriod}
         *
         * @return value of {@link #gracePeriod}
         */
        public Long getGracePeriod() {
            return gracePeriod;
        }

        /**
         * Setter method for {@link #gracePeriod}
         *
         * @param gracePeriod new value of {@link #gracePeriod}
         */
        public void setGracePeriod(Long gracePeriod) {
            this.gracePeriod = gracePeriod;
        }

        /**
         * Build JSON string from this object
         *
         * @return JSON string
         */
        @Override
        public String toString() {
            String value = JsonUtils.buildJsonString(this, true);
            return (null != value ? value : super.toString());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Default constructor initializing default {@link #baseGetStatisticsUri} and {@link #baseControlPropertyUri}
     */
    public AggregatorClient() {
        // These defaults hold until internalInit. Values set through the setters before init are
        // kept unless the host carries a path, in which case internalInit replaces both.
        setBaseGetStatisticsUri(DEVICES_URI);
        setBaseControlPropertyUri(CONTROL_URI);
    }

    /**
     * Getter for {@link #baseControlPropertyUri}
     *
     * @return {@link #baseControlPropertyUri}
     */
    public String getBaseControlPropertyUri() {
        return baseControlPropertyUri;
    }

    /**
     * Getter for {@link #baseGetStatisticsUri}
     *
     * @return {@link #baseGetStatisticsUri}
     */
    public String getBaseGetStatisticsUri() {
        return baseGetStatisticsUri;
    }

    /**
     * Setter for {@link #baseControlPropertyUri}
     *
     * @param baseControlPropertyUri new value of {@link #baseControlPropertyUri}
     */
    public void setBaseControlPropertyUri(String baseControlPropertyUri) {
        this.baseControlPropertyUri = baseControlPropertyUri;
    }

    /**
     * Setter for {@link #baseGetStatisticsUri}
     *
     * @param baseGetStatisticsUri new value of {@link #baseGetStatisticsUri}
     */
    public void setBaseGetStatisticsUri(String baseGetStatisticsUri) {
        this.baseGetStatisticsUri = baseGetStatisticsUri;
    }

    /**
     * Get statistics on multiple devices managed by aggregator
     *
     * @see #retrieveMultipleStatistics(List)
     *
     * @return list of aggregated devices
     *
     * @throws Exception if an error occurred during communication with aggregator
     */
    @Override
    public List<AggregatedDevice> retrieveMultipleStatistics() throws Exception {
        // The anonymous ParameterizedTypeReference subclass keeps the element type past erasure,
        // so the reply is read as AggregatedDeviceWrapper objects rather than untyped maps.
        List<AggregatedDeviceWrapper> list = doGet(buildGetStatisticsUri(), new ParameterizedTypeReference<List<AggregatedDeviceWrapper>>() {});
        // Sized to the reply. The output keeps the aggregator's order, with one device per
        // wrapper.
        List<AggregatedDevice> result = new ArrayList<>(list.size());
        for (AggregatedDeviceWrapper aggregatedDeviceWrapper : list) {
            result.add(AggregatedDeviceMapper.map(aggregatedDeviceWrapper));
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * Default implementation filters the complete statistics list returned by {@link #retrieveMultipleStatistics()}
     * by the given device identifiers.
     *
     * @see #retrieveMultipleStatistics()
     *
     * @return list of aggregated devices for given identifiers
     *
     * @throws Exception if an error occurred during communication with aggregator
     */
    @Override
    public List<AggregatedDevice> retrieveMultipleStatistics(List<String> deviceIds) throws Exception {
        // An empty whitelist is rejected instead of being read as "no filter", so this overload
        // never returns every device by accident.
        if (deviceIds == null || deviceIds.isEmpty()) {
            throw new IllegalArgumentException("Whitelist of device identifiers cannot be null or empty");
        }
        // Always fetches the full list and filters it locally. Optional guards against overrides
        // of the no-argument method that return null. The result follows the aggregator's order,
        // not the order of deviceIds. Ids the aggregator does not report are simply absent, and
        // repeated ids do not repeat devices. List.contains scans the whitelist once per device,
        // so cost grows with both sizes.
        List<AggregatedDevice> aggregatedDevices = Optional.ofNullable(retrieveMultipleStatistics()).orElse(Collections.emptyList());
        return aggregatedDevices.stream().filter(device -> deviceIds.contains(device.getDeviceId())).collect(Collectors.toList());
    }

    /**
     * {@inheritDoc}
     *
     * Posts the controllable property to the aggregator control URI of its device
     *
     * @see #controlProperties(List)
     */
    @Override
    public void controlProperty(ControllableProperty controllableProperty) throws Exception {
        // The device id picks the endpoint and the whole property object is the body. With
        // Void.class, any reply body is ignored.
        String aggregatedDeviceId = controllableProperty.getDeviceId();
        doPost(buildControlPropertyUri(aggregatedDeviceId), controllableProperty, Void.class);
    }

    /**
     * {@inheritDoc}
     *
     * Delegation of the call to the {@link #controlProperty(ControllableProperty)} method for each object in the group
     *
     * @see #controlProperty(ControllableProperty)
     */
    @Override
    public void controlProperties(List<ControllableProperty> controllableProperties) throws Exception {
        // Same rule as the whitelist overload: null or empty is an error, not a no-op.
        if (controllableProperties == null || controllableProperties.isEmpty()) {
            throw new IllegalArgumentException("Controllable properties cannot be null or empty");
        }
        // Properties are sent one by one in list order. The first failure throws: properties
        // before it stay applied, and those after it are not sent.
        for (ControllableProperty controllableProperty : controllableProperties) {
            controlProperty(controllableProperty);
        }
    }

    /**
     * {@inheritDoc}
     *
     * This class does not support authentication, should be overridden in derived classes if needed
     */
    @Override
    protected void authenticate() throws Exception {
        // not doing anything as it relies on no authentication
    }

    /**
     * {@inheritDoc}
     *
     * If the host contains a path part (e.g. "host/base"), the path is cut off the host and used as prefix of
     * {@link #baseGetStatisticsUri} and {@link #baseControlPropertyUri}.
     *
     * @throws Exception for any error occurred <i>during</i> initialization
     */
    @Override
    protected void internalInit() throws Exception {
        if (host != null) {
            int ind = host.indexOf('/');
            // ind > 0 skips a host with no slash and a host starting with "/" (ind 0); both are
            // left as they are.
            if (ind > 0) {
                String baseUri = host.substring(ind + 1).trim();
                // Cuts at the first slash only, so further slashes stay in the prefix. The host
                // itself is rewritten, so a second init finds no path and keeps the URIs already
                // built.
                host = host.substring(0,ind).trim();
                if (!StringUtils.isNullOrEmpty(baseUri)) {
                    if (baseUri.endsWith("/")) {
                        // The fields are assigned directly, replacing anything set through the
                        // setters.
                        baseGetStatisticsUri = baseUri + DEVICES_URI;
                        baseControlPropertyUri = baseUri + CONTROL_URI;
                    } else {
                        baseGetStatisticsUri = baseUri + "/" + DEVICES_URI;
                        baseControlPropertyUri = baseUri + "/" + CONTROL_URI;
                    }
                }
            }
        }
        // Runs after the split so the parent initialization sees the host without its path.
        super.internalInit();

        // Checked after the parent init. Only the statistics path is required here; an empty
        // control path is not rejected.
        if (StringUtils.isNullOrEmpty(baseGetStatisticsUri, true)) {
            throw new IllegalStateException("Invalid baseGetStatisticsUri property: " + baseGetStatisticsUri + " (must be not empty string)");
        }
    }

    /**
     * Build device statistics URI
     *
     * @return full URI string
     */
    protected String buildGetStatisticsUri() {
        // Hook for subclasses; the default returns the base path unchanged.
        return baseGetStatisticsUri;
    }

    /**
     * Build control property URI
     *
     * @param deviceId unique device identifier
     * @return full URI string
     */
    protected String buildControlPropertyUri(String deviceId) {
        // Plain concatenation with no separator, so the base must end with "/", as the default and
        // the internalInit prefixes do. A null id becomes the text "null".
        return baseControlPropertyUri + deviceId;
    }

}
