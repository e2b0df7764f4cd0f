package com.miverio.symphony.dal.aggregator.parser;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.dal.aggregator.parser.converter.JsonPropertyConverter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.Map;

/**
 * Builds controls from a property map whose entries are either literal text or expressions read
 * from deviceData; which one is decided by isDeviceProperty.
 */
public class AdvancedControlsFactory {

    private final JsonPropertyConverter jsonPropertyConverter;

    public AdvancedControlsFactory(JsonPropertyConverter jsonPropertyConverter)
    {
        this.jsonPropertyConverter = jsonPropertyConverter;
    }

    /**
     * Create Dropdown advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Dropdown instance that is supported by middleware
     */
    public AdvancedControllableProperty createDropDownControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.DropDown dropDown = new AdvancedControllableProperty.DropDown();
        // Options and labels are split on commas separately, so each list's length comes from its
        // own string. A missing key gives "", which splits into one empty option, not zero.
        dropDown.setOptions(processProperty(deviceData, propertyMap.get("options")).split(","));
        dropDown.setLabels(processProperty(deviceData, propertyMap.get("labels")).split(","));
        // Here a missing value key reaches processProperty as null and becomes "".
        return new AdvancedControllableProperty(name, new Date(), dropDown, processProperty(deviceData, propertyMap.get("value")));
    }

    /**
     * Create Slider advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Slider instance that is supported by middleware
     */
    public AdvancedControllableProperty createSliderControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Slider slider = new AdvancedControllableProperty.Slider();
        slider.setLabelStart(processProperty(deviceData, propertyMap.get("labelStart")));
        slider.setLabelEnd(processProperty(deviceData, propertyMap.get("labelEnd")));
        // String.valueOf turns a missing key into the text "null", which is kept as a literal.
        // rangeStart and rangeEnd must therefore be present and numeric, or Float.valueOf throws
        // NumberFormatException.
        slider.setRangeStart(Float.valueOf(processProperty(deviceData, String.valueOf(propertyMap.get("rangeStart")))));
        slider.setRangeEnd(Float.valueOf(processProperty(deviceData, String.valueOf(propertyMap.get("rangeEnd")))));
        // A missing value key becomes the text "null" here, not "".
        return new AdvancedControllableProperty(name, new Date(), slider, processProperty(deviceData, String.valueOf(propertyMap.get("value"))));
    }

    /**
     * Create Preset advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Preset instance that is supported by middleware
     */
    public AdvancedControllableProperty createPresetControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Preset preset = new AdvancedControllableProperty.Preset();
        preset.setOptions(processProperty(deviceData, propertyMap.get("options")).split(","));
        preset.setLabels(processProperty(deviceData, propertyMap.get("labels")).split(","));
        return new AdvancedControllableProperty(name, new Date(), preset, processProperty(deviceData, String.valueOf(propertyMap.get("value"))));
    }

    /**
     * Create Button advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Button instance that is supported by middleware
     */
    public AdvancedControllableProperty createButtonControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Button button = new AdvancedControllableProperty.Button();
        // gracePeriod must resolve to an integer; a missing key becomes "null" and Long.valueOf
        // throws NumberFormatException.
        button.setGracePeriod(Long.valueOf(processProperty(deviceData, String.valueOf(propertyMap.get("gracePeriod")))));
        button.setLabel(processProperty(deviceData, propertyMap.get("label")));
        button.setLabelPressed(processProperty(deviceData, propertyMap.get("labelPressed")));
        return new AdvancedControllableProperty(name, new Date(), button, processProperty(deviceData, propertyMap.get("value")));
    }

    /**
     * Create Switch advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Switch instance that is supported by middleware
     */
    public AdvancedControllableProperty createSwitchControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Switch toggle = new AdvancedControllableProperty.Switch();
        // Switch labels are used as given and never evaluated as expressions.
        toggle.setLabelOff(propertyMap.get("labelOff"));
        toggle.setLabelOn(propertyMap.get("labelOn"));
        return new AdvancedControllableProperty(name, new Date(), toggle, processProperty(deviceData, String.valueOf(propertyMap.get("value"))));
    }

    /**
     * Create Text advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Text instance that is supported by middleware
     */
    public AdvancedControllableProperty createTextControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Text text = new AdvancedControllableProperty.Text();
        return new AdvancedControllableProperty(name, new Date(), text, processProperty(deviceData, String.valueOf(propertyMap.get("value"))));
    }

    /**
     * Create Numeric advanced control
     *
     * @param name of the control
     * @param deviceData source data to define property values for this control
     * @param propertyMap property map to iterate over to retrieve values from device node
     * @return Numeric instance that is supported by middleware
     */
    public AdvancedControllableProperty createNumericControl(String name, JsonNode deviceData, Map<String, String> propertyMap) {
        AdvancedControllableProperty.Numeric numeric = new AdvancedControllableProperty.Numeric();
        return new AdvancedControllableProperty(name, new Date(), numeric, processProperty(deviceData, String.valueOf(propertyMap.get("value"))));
    }

    /**
     * Process single control property
     *
     * @param data that is used to extract property values
     * @param input property to extract field value for
     * @return extracted property value
     */
    private String processProperty(JsonNode data, String input) {
        // A null input yields "" rather than a lookup, so absent keys give empty strings.
        if (input != null) {
            return isDeviceProperty(input) ? jsonPropertyConverter.retrieveJsonValue(data, input) : input;
        }
        return "";
    }

    /**
     * Check whether property is device node property or a plain text input
     *
     * @param input control property
     * @return true if it is device node property that needs to be extracted
     */
    boolean isDeviceProperty(String input) {
        // The whole input must match, with at least one character, then letters directly before a
        // parenthesised part. "path('x')" is an expression, "On (auto)" stays literal because of
        // the space, and "f(x)" stays literal because nothing precedes the letters.
        return input.matches(".+?[a-zA-Z]+?\\(.+?\\).*?");
    }
}
