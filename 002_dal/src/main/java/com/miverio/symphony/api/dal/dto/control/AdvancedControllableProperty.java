package com.miverio.symphony.api.dal.dto.control;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * AdvancedControllableProperty
 * Controllable property of a device, described by its name, timestamp, value and control type
 */
public class AdvancedControllableProperty implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private Date timestamp;
	/**
	 * Holds whatever the control type expects, and nothing checks it against type. In the
	 * documented JSON a Switch carries true and a Preset carries 2.
	 */
	private Object value;
	@JsonProperty
	private ControllableType type;

	/**
	 * Constructs an instance of AdvancedControllableProperty
	 *
	 */
	public AdvancedControllableProperty(String name, Date timestamp, ControllableType type, Object value) {
		// Arguments are stored as given, without null checks. The Date is kept by reference, so
		// later changes the caller makes to it show through here.
		this.name = name;
		this.timestamp = timestamp;
		this.type = type;
		this.value = value;
	}

	/**
	 * Jackson builds the object through this no-arg constructor and then fills it from the JSON
	 * properties.
	 */
	public AdvancedControllableProperty() {

	}

	/**
	 * Get the property name
	 * @return the property name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the timestamp
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Get the property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 * @return the property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 */
	public ControllableType getType() {
		return type;
	}

	/**
	 * Get the value (object) of property that can be property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 * @return the value (object) of property that can be property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set the property name
	 * @param name property name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the timestamp
	 * @param timestamp the timestamp
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Set the property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 * @param type property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 */
	public void setType(ControllableType type) {
		this.type = type;
	}

	/**
	 * Set the value (object) of property that can be property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 * @param value the value (object) of property that can be property type: Numeric/Button(Numeric)/DropDown/Preset(Radiobutton)/Switch(2-option)
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Representation of the Controllable Property in the String format
	 */
	@Override
	public String toString() {
		// Unset fields print as "null". value and type print through their own toString.
		return "AdvancedControllableProperty{" +
				"name='" + name + '\'' +
				", timestamp='" + timestamp + '\'' +
				", value='" + value + '\'' +
				", type='" + type + "}";
	}

	/**
	 * Base of the control types; the concrete class is written to JSON in the "@class" property
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
	public abstract static class ControllableType {
	};

	public static class DropDown extends ControllableType implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * The arrays are stored and returned by reference, not copied. Editing a returned array
		 * changes this control.
		 */
		private String[] labels;
		private String[] options;

		public String[] getLabels() {
			return labels;
		}

		public String[] getOptions() {
			return options;
		}

		public void setLabels(String[] labels) {
			this.labels = labels;
		}

		public void setOptions(String[] options) {
			this.options = options;
		}

		@Override
		public String toString() {
			// Arrays.toString prints "null" for an unset array, so this does not throw.
			return "DropDown{" +
					"labels='" + Arrays.toString(getLabels()) + '\'' +
					"options='" + Arrays.toString(getOptions()) + '\'' +
					"}";
		}
	}

	public static class Switch extends ControllableType implements Serializable{
		private static final long serialVersionUID = 1L;
		private String labelOff;
		private String labelOn;

		public String getLabelOff() {
			return labelOff;
		}

		public String getLabelOn() {
			return labelOn;
		}

		public void setLabelOff(String labelOff) {
			this.labelOff = labelOff;
		}

		public void setLabelOn(String labelOn) {
			this.labelOn = labelOn;
		}

		@Override
		public String toString() {
			return "Switch{" +
					"labelOff='" + labelOff + '\'' +
					"labelOn='" + labelOn + '\'' +
					"}";
		}
	}

	public static class Button extends ControllableType implements Serializable{
		private static final long serialVersionUID = 1L;
		private String label;
		private String labelPressed;
		/**
		 * Nullable, and it is left out of toString.
		 */
		private Long gracePeriod;

		public Long getGracePeriod() {
			return gracePeriod;
		}

		public String getLabel() {
			return label;
		}

		public String getLabelPressed() {
			return labelPressed;
		}

		public void setGracePeriod(Long gracePeriod) {
			this.gracePeriod = gracePeriod;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setLabelPressed(String labelPressed) {
			this.labelPressed = labelPressed;
		}

		@Override
		public String toString() {
			return "Button{" +
					"label='" + label + '\'' +
					"labelPressed='" + labelPressed + '\'' +
					"}";
		}
	}

	public static class Numeric extends ControllableType implements Serializable{

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return "Numeric{}";
		}
	}

	public static class Slider extends ControllableType implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * The bounds are nullable and stored as given. Nothing here requires rangeStart to be
		 * below rangeEnd.
		 */
		private Float rangeEnd;
		private Float rangeStart;
		private String labelEnd;
		private String labelStart;

		public String getLabelEnd() {
			return labelEnd;
		}

		public String getLabelStart() {
			return labelStart;
		}

		public Float getRangeEnd() {
			return rangeEnd;
		}

		public Float getRangeStart() {
			return rangeStart;
		}

		public void setLabelEnd(String labelEnd) {
			this.labelEnd = labelEnd;
		}

		public void setLabelStart(String labelStart) {
			this.labelStart = labelStart;
		}

		public void setRangeEnd(Float rangeEnd) {
			this.rangeEnd = rangeEnd;
		}

		public void setRangeStart(Float rangeStart) {
			this.rangeStart = rangeStart;
		}

		@Override
		public String toString() {
			return "Slider{" +
					"labelEnd='" + getLabelEnd() + '\'' +
					"labelStart='" + getLabelStart() + '\'' +
					"rangeEnd='" + rangeEnd + '\'' +
					"rangeStart='" + rangeStart + '\'' +
					"}";
		}
	}

	public static class Preset extends ControllableType implements Serializable{

		private static final long serialVersionUID = 1L;
		/**
		 * Arrays are shared by reference, the same as in DropDown.
		 */
		private String[] labels;
		private String[] options;

		public String[] getLabels() {
			return labels;
		}

		public String[] getOptions() {
			return options;
		}

		public void setLabels(String[] labels) {
			this.labels = labels;
		}

		public void setOptions(String[] options) {
			this.options = options;
		}

		@Override
		public String toString() {
			return "Preset{" +
					"labels='" + Arrays.toString(getLabels()) + '\'' +
					"options='" + Arrays.toString(getOptions()) + '\'' +
					"}";
		}
	}

	public static class Text extends ControllableType implements Serializable{

		private static final long serialVersionUID = 1L;
		@Override
		public String toString() {
			return "Text{}";
		}

	}
}
