package com.miverio.symphony.dal.util;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.ExtendedStatistics;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.dal.communicator.AggregatorClient;
import com.miverio.symphony.dal.communicator.AggregatorClient.ControlType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * Mapper utility for Aggregated device model
 */
public class AggregatedDeviceMapper {

	/**
	 * Replaces the control type names of each {@link AggregatedDevice} in the {@link List} with Java class names
	 *
	 * @param aggregatedDevices {@link AggregatedDevice} devices to perform mapping on
	 */
	public static void map(List<AggregatedDevice> aggregatedDevices) {
		// Each device's control map is changed in place. A null list throws.
		for(AggregatedDevice aggregatedDevice : aggregatedDevices) {
			map(aggregatedDevice);
		}
	}

	/**
	 * Replaces the control type names of the {@link AggregatedDevice} with Java class names
	 *
	 * @param aggregatedDevice {@link AggregatedDevice} device to perform mapping on
	 */
	public static void map(AggregatedDevice aggregatedDevice) {
		// A null or empty control map is left untouched by mapControl.
		mapControl(aggregatedDevice.getControl());
	}

	/**
	 * Replaces the control type names of the {@link ExtendedStatistics} with Java class names
	 *
	 * @param extendedStatistics {@link ExtendedStatistics} device statistics to perform mapping on
	 */
	public static void map(ExtendedStatistics extendedStatistics) {
		mapControl(extendedStatistics.getControl());
	}

	/**
	 * Map {@link AggregatorClient.AggregatedDeviceWrapper} to an {@link AggregatedDevice}.
	 * Builds {@link AdvancedControllableProperty} instances for the following description types:
	 * <ul>
	 *   <li>Toggle</li>
	 *   <li>Slider</li>
	 *   <li>Preset</li>
	 *   <li>DropDown</li>
	 *   <li>Push</li>
	 *   <li>Integer</li>
	 *   <li>String</li>
	 * </ul>
	 * 
	 * @param aggregatedDeviceWrapper {@link AggregatorClient.AggregatedDeviceWrapper} object
	 * @return {@link AggregatedDevice} object
	 */
	public static AggregatedDevice map(AggregatorClient.AggregatedDeviceWrapper aggregatedDeviceWrapper) {
		AggregatedDevice aggregatedDevice = new AggregatedDevice();
		// Control definitions are skipped in the copy because they are rebuilt below as
		// controllable properties.
		BeanUtils.copyProperties(aggregatedDeviceWrapper, aggregatedDevice, "control", "advancedControl", "typeReferences");
		Map<String, String> properties = aggregatedDevice.getProperties();
		Map<String, String> statistics = aggregatedDevice.getStatistics();
		Map<String, String> dynamicStatistics = aggregatedDevice.getDynamicStatistics();
		Long timestamp = aggregatedDevice.getTimestamp();
		// A missing timestamp defaults to now, and that one value is stamped on every control
		// built for this device.
		if (timestamp == null) {
			timestamp = System.currentTimeMillis();
			aggregatedDevice.setTimestamp(timestamp);
		}

		List<AdvancedControllableProperty> controllableProperties = null;
		Map<String, ControlType> controls = aggregatedDeviceWrapper.getAdvancedControl();
		// Advanced controls come first and plain control types are appended after them. A name
		// present in both maps yields two entries.
		if (controls != null && !controls.isEmpty()) {
			controllableProperties = convertAdvancedControlProperties(controls, properties, statistics, dynamicStatistics, timestamp);
		}
		Map<String, String> controlTypes = aggregatedDeviceWrapper.getControl();
		if (controlTypes != null && !controlTypes.isEmpty()) {
			if (controllableProperties == null) {
				controllableProperties = convertControlProperties(controlTypes, properties, statistics, dynamicStatistics, timestamp);
			} else {
				controllableProperties.addAll(convertControlProperties(controlTypes, properties, statistics, dynamicStatistics, timestamp));
			}
		}

		// When neither map has entries, the controllable properties are left as the copy set them.
		if (controllableProperties != null) {
			aggregatedDevice.setControllableProperties(controllableProperties);
		}
		return aggregatedDevice;
	}

	/**
	 * Convert {@link AggregatorClient.ControlType} to {@link AdvancedControllableProperty} objects
	 * 
	 * @param controls {@link Map} of {@link AggregatorClient.ControlType} objects, mapped by property names, to convert
	 * @param properties {@link Map} of device properties, mapped by properties names
	 * @param statistics {@link Map} of device statistics, mapped by names
	 * @param dynamicStatistics {@link Map} of device dynamic statistics, mapped by names
	 * @param currentRequestTimestamp {@link Long} timestamp of the current request for use as fallback 
	 * @return {@link List} of {@link AdvancedControllableProperty} objects
	 */
	private static List<AdvancedControllableProperty> convertAdvancedControlProperties(Map<String, ControlType> controls, Map<String, String> properties, Map<String, String> statistics,
			Map<String, String> dynamicStatistics, Long currentRequestTimestamp) {
		int size = controls.size();
		List<AdvancedControllableProperty> controllableProperties = new ArrayList<>(size);
		// Capacity equals the control count and the load factor is 1, so the map never resizes.
		// The cache is rebuilt for each call, so types are shared only within one device. Equal
		// ControlType keys share a single type object.
		Map<ControlType, AdvancedControllableProperty.ControllableType> typeReferences = new HashMap<>(size, 1);
		for (Map.Entry<String, ControlType> entry : controls.entrySet()) {
			String name = entry.getKey();
			String value = null;
			// Lookup order is dynamic statistics, then statistics, then properties, and the first
			// non-null value wins. For example, "Volume" = "40" in statistics and "10" in
			// properties gives "40".
			if (dynamicStatistics != null && !dynamicStatistics.isEmpty()) {
				value = dynamicStatistics.get(name);
			}
			if (value == null && statistics != null && !statistics.isEmpty()) {
				value = statistics.get(name);
			}
			if (value == null && properties != null && !properties.isEmpty()) {
				value = properties.get(name);
			}

			ControlType controlType = entry.getValue();
			String type = controlType.getType();
			if (type == null) {
				// in case there is nothing defined, this is a string
				type = "String";
			}

			AdvancedControllableProperty controllableProperty = createAdvancedControllableProperty(name, type, controlType.getOptions(), controlType.getLabels(), value, currentRequestTimestamp,
					controlType, typeReferences);

			// Cache the resolved type so further properties with the same control type reuse it
			if (!typeReferences.containsKey(controlType)) {
				typeReferences.put(controlType, controllableProperty.getType());
			}

			controllableProperties.add(controllableProperty);
		}
		return controllableProperties;
	}

	/**
	 * Convert property String(control) to {@link AdvancedControllableProperty} objects
	 *
	 * @param controls {@link Map} of control type names, mapped by property names, to convert
	 * @param properties {@link Map} of device properties, mapped by properties names
	 * @param statistics {@link Map} of device statistics, mapped by names
	 * @param dynamicStatistics {@link Map} of device dynamic statistics, mapped by names
	 * @param currentRequestTimestamp {@link Long} timestamp of the current request for use as fallback
	 * @return {@link List} of {@link AdvancedControllableProperty} objects
	 */
	@Deprecated
	private static List<AdvancedControllableProperty> convertControlProperties(Map<String, String> controls, Map<String, String> properties, Map<String, String> statistics,
																					 Map<String, String> dynamicStatistics, Long currentRequestTimestamp) {
		List<AdvancedControllableProperty> controllableProperties = new ArrayList<>(controls.size());
		for (Map.Entry<String, String> entry : controls.entrySet()) {
			String name = entry.getKey();
			String value = null;
			if (dynamicStatistics != null && !dynamicStatistics.isEmpty()) {
				value = dynamicStatistics.get(name);
			}
			if (value == null && statistics != null && !statistics.isEmpty()) {
				value = statistics.get(name);
			}
			if (value == null && properties != null && !properties.isEmpty()) {
				value = properties.get(name);
			}

			String type = entry.getValue();
			if (type == null) {
				// in case there is nothing defined, this is a string
				type = "String";
			}

			// Plain control types carry no options, labels, grace period or cache. As a result,
			// Slider becomes Numeric, Preset becomes Text, and each entry gets its own type
			// object.
			AdvancedControllableProperty controllableProperty = createAdvancedControllableProperty(name, type, null, null, value, currentRequestTimestamp, null, null);

			controllableProperties.add(controllableProperty);
		}
		return controllableProperties;
	}

	/**
	 * Convert the {@code input} object to a {@link Boolean}
	 * @param input generic {@link Object} instance to convert. {@code input.toString()} is compared, ignoring case, to the following
	 * 		String values:
	 * 				<ul>
	 * 					<li>{@code true}</li>
	 * 					<li>{@code on}</li>
	 * 					<li>{@code 1}</li>
	 * 					<li>{@code yes}</li>
	 * 					<li>{@code up}</li>
	 * 					<li>{@code enable}</li>
	 * 					<li>{@code enabled}</li>
	 * 				</ul>
	 * @return		{@code true} if {@code input.toString()} matches any of the string values, {@code false} otherwise
	 */
	private static Boolean convertToBoolean(Object input) {
		// A null input throws. Any string not in the list gives false, for example "off", "2" or
		// "".
		if (input instanceof Boolean) {
			return (Boolean) input;
		}

		String string = input.toString();
		switch (string.toLowerCase()) {
		case "true":
		case "on":
		case "1":
		case "yes":
		case "up":
		case "enable":
		case "enabled":
			return true;
		default:
			return false;
		}
	}

	/**
	 * Convert the {@code input} object to a java.lang.Float
	 * @param input generic {@link Object} instance to convert
	 * @return		{@link Float} value of the {@code input}, or when number cannot be parsed, returns {@code null}
	 */
	private static Float convertToFloat(Object input) {
		if (input instanceof Float) {
			return (Float) input;
		}

		String string = input.toString();
		try {
			// Leading zeros are read as decimal here because this parse succeeds first: "010"
			// gives 10.0. Only forms like "0x1F" reach decode, which gives 31.0.
			return Float.valueOf(string);
		} catch (NumberFormatException e) {
			// can't be decimal, try hex or octal
		}
		try {
			return Integer.decode(string).floatValue();
		} catch (NumberFormatException e) {
			// can't be decimal, hex or octal
		}
		return null;
	}

	/**
	 * Convert the {@code input} object to a java.lang.Integer
	 * @param input generic {@link Object} instance to convert
	 * @return		{@link Integer} value of the {@code input}, or when number cannot be parsed, returns {@code null}
	 */
	private static Integer convertToInteger(Object input) {
		if (input instanceof Integer) {
			return (Integer) input;
		}

		String string = input.toString();
		try {
			// decode reads "010" as 8, "0x10" as 16 and "-5" as -5. "3000000000" overflows int and
			// falls through to the float path.
			return Integer.decode(string);
		} catch (NumberFormatException e) {
			// can't be decimal, hex or octal
		}
		try {
			// Rounds half up: "2.5" gives 3, "-2.5" gives -2, "7.6" gives 8. Values past the int
			// range are clamped, so "3000000000" gives 2147483647.
			return Math.round(Float.valueOf(string));
		} catch (NumberFormatException e) {
			// can't be float
		}
		return null;
	}

	/**
	 * Creates an {@link AdvancedControllableProperty} from the given parameters.
	 * 
	 * If {@code typeReferences} already holds a type for {@code controlType}, that type is reused, otherwise a new one is built
	 * according to {@code type}: Toggle, Slider, Preset, DropDown, Push and Integer are recognized, anything else becomes a
	 * {@link AdvancedControllableProperty.Text}. A Slider or Preset without at least two options falls back to
	 * {@link AdvancedControllableProperty.Numeric} or {@link AdvancedControllableProperty.Text} respectively.
	 * 
	 * Toggle, Slider and Integer values are converted to the matching data type; when a numeric conversion fails, the value
	 * is kept as a string.
	 * 
	 * @param name {@link String} control name
	 * @param type {@link String} control type
	 * @param options {@link Object[]} Slider range start and end, Preset or DropDown options
	 * @param labels {@link String[]} labels for Toggle (off, on), Slider (start, end), Push (label, pressed), Preset and DropDown
	 * @param value {@link String} value to set, may be {@code null}
	 * @param timestamp {@link Long} timestamp to set to the property, the current time is used when {@code null}
	 * @param controlType {@link ControlType} property used as a key for the cached type and as the source of the Push grace period (in seconds)
	 * @param typeReferences {@link Map} of cached type references, may be {@code null}
	 * @return {@link AdvancedControllableProperty} instance (widget) with updated/created data
	 */
	private static AdvancedControllableProperty createAdvancedControllableProperty(String name, String type, Object[] options, String[] labels, String value, Long timestamp, ControlType controlType, Map<ControlType, AdvancedControllableProperty.ControllableType> typeReferences) {
		// On a cache hit the widget is not rebuilt and only the value is converted. A null cache
		// always builds a new widget.
		AdvancedControllableProperty.ControllableType controllablePropertyType = typeReferences != null ? typeReferences.get(controlType) : null;
		Object controllablePropertyValue = null;
		// Type names are case-sensitive, so "toggle" falls through to Text. A null type throws,
		// which is why callers replace null with "String".
		switch (type) {
		case "Toggle":
			if (controllablePropertyType == null) {
				AdvancedControllableProperty.Switch toggle = new AdvancedControllableProperty.Switch();
				// labels[0] is the off label and labels[1] the on label. Any further labels are
				// ignored.
				if (labels != null && labels.length > 0) {
					toggle.setLabelOff(labels[0]);
					if (labels.length > 1) {
						toggle.setLabelOn(labels[1]);
					}
				}
				controllablePropertyType = toggle;
			}
			if (value != null) {
				controllablePropertyValue = convertToBoolean(value);
			}
			break;

		case "Slider":
			if (controllablePropertyType == null) {
				// At least two options are needed. Only the first two are used, as range start and
				// end, and an unparseable option leaves that bound null.
				if (options != null && options.length > 1) {
					AdvancedControllableProperty.Slider slider = new AdvancedControllableProperty.Slider();

					slider.setRangeStart(convertToFloat(options[0]));
					slider.setRangeEnd(convertToFloat(options[1]));

					if (labels != null && labels.length > 0) {
						slider.setLabelStart(labels[0]);
						if (labels.length > 1) {
							slider.setLabelEnd(labels[1]);
						}
					}
					controllablePropertyType = slider;
				} else {
					controllablePropertyType = new AdvancedControllableProperty.Numeric();
				}
			}
			if (value != null) {
				Float floatValue = convertToFloat(value);
				// An unparseable value such as "n/a" is kept as the raw string.
				controllablePropertyValue = floatValue != null ? floatValue : value;
			}
			break;

		case "Preset":
			if (controllablePropertyType == null) {
				// With fewer than two options, a Preset becomes a plain text field.
				if (options != null && options.length > 1) {
					AdvancedControllableProperty.Preset preset = new AdvancedControllableProperty.Preset();

					String[] actualOptions = new String[options.length];
					for (int i = 0; i < options.length; i++) {
						// Options become strings, so 1 becomes "1" and a null option becomes
						// "null".
						actualOptions[i] = String.valueOf(options[i]);
					}

					preset.setOptions(actualOptions);
					if (labels != null) {
						preset.setLabels(labels);
					}
					controllablePropertyType = preset;
				} else {
					controllablePropertyType = new AdvancedControllableProperty.Text();
				}
			}
			controllablePropertyValue = value;
			break;

		case "DropDown":
			if (controllablePropertyType == null) {
				AdvancedControllableProperty.DropDown dropDown = new AdvancedControllableProperty.DropDown();

				if (options != null && options.length > 0) {
					String[] stringOptions = new String[options.length];
					for (int i = 0; i < options.length; i++) {
						stringOptions[i] = String.valueOf(options[i]);
					}
					dropDown.setOptions(stringOptions);
				} else {
					// With no options, the only choice offered is the current value, or none when
					// the value is null.
					dropDown.setOptions(value != null ? new String[] { value } : new String[] {});
				}

				if (labels != null) {
					dropDown.setLabels(labels);
				}

				controllablePropertyType = dropDown;
			}
			controllablePropertyValue = value;
			break;

		case "Push":
			if (controllablePropertyType == null) {
				AdvancedControllableProperty.Button push = new AdvancedControllableProperty.Button();
				if (labels != null && labels.length > 0) {
					push.setLabel(labels[0]);
					if (labels.length > 1) {
						push.setLabelPressed(labels[1]);
					}
				}

				// Plain control types pass no ControlType, so their buttons get no grace period.
				if (controlType != null) {
					Long gracePeriod = controlType.getGracePeriod();
					if (gracePeriod != null) {
						// A grace period of 5 seconds is stored as 5000.
						push.setGracePeriod(gracePeriod * 1000L); // Grace period, received as seconds
					}
				}
				controllablePropertyType = push;
			}
			controllablePropertyValue = value;
			break;

		case "Integer":
			if (controllablePropertyType == null) {
				controllablePropertyType = new AdvancedControllableProperty.Numeric();
			}
			if (value != null) {
				Integer integerValue = convertToInteger(value);
				controllablePropertyValue = integerValue != null ? integerValue : value;
			}
			break;

		case "String":
		default:
			if (controllablePropertyType == null) {
				controllablePropertyType = new AdvancedControllableProperty.Text();
			}
			controllablePropertyValue = value;
			break;
		}

		AdvancedControllableProperty controllableProperty = new AdvancedControllableProperty();
		controllableProperty.setName(name);
		controllableProperty.setType(controllablePropertyType);
		controllableProperty.setValue(controllablePropertyValue);
		// A null timestamp falls back to the moment this property is built.
		controllableProperty.setTimestamp(timestamp != null ? new Date(timestamp) : new Date());
		return controllableProperty;
	}

	/**
	 * Replaces Toggle, Integer and String control type names with the matching Java class names, other values are kept
	 */
	private static void mapControl(Map<String, String> controllable){
		// Values are replaced in place through the entry, so the map must support setValue. For
		// example, "Toggle" becomes "java.lang.Boolean". A null value throws in the switch.
		if (null != controllable && !controllable.isEmpty()) {
			for (Map.Entry<String, String> entry : controllable.entrySet()) {
				String type = entry.getValue();
				switch (type) {
					case "Toggle":
						entry.setValue(Boolean.class.getName());
						break;
					case "Integer":
						entry.setValue(Integer.class.getName());
						break;
					case "String":
						entry.setValue(String.class.getName());
						break;
					case "Push":
					default:
						// Push and any unrecognised name are written back unchanged.
						entry.setValue(type);
						break;
				}
			}
		}
	}
}
