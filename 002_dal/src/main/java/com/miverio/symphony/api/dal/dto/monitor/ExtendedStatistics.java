package com.miverio.symphony.api.dal.dto.monitor;

import com.miverio.symphony.api.dal.dto.control.AdvancedControllableProperty;

import java.util.List;
import java.util.Map;

/**
 * Discovery Extended statistics Monitoring Statistics
 */
public class ExtendedStatistics extends Statistics {
	/**
	 * Key value pairs for the statistics of the device
	 */
	private Map<String, String> statistics;
	/**
	 * Key value pairs for the controllable properties (called "control") of the device
	 * @deprecated use "controllableProperties" instead
	 */
	@Deprecated
	private Map<String, String> control;
	/**
	 * Controllable properties represent complex values/controls that can point both to a single UI element or to a larger UI component (like
	 * a window or dialogue). Holds the (updatable) list of the {@link AdvancedControllableProperty} elements
	 */
	private List<AdvancedControllableProperty> controllableProperties;

	/**
	 * Default constructor
	 */
	public ExtendedStatistics() {
		// Jackson needs this no-arg constructor to create the object before filling its fields.
		super();
	}

	/**
	 * Get the statistics
	 * @return statistics
	 */

	public Map<String, String> getStatistics() {
		// Null until set. The map is returned itself, not a copy.
		return statistics;
	}

	/**
	 * Set the statistics
	 * @param statistics statistics
	 */
	public void setStatistics(Map<String, String> statistics) {
		this.statistics = statistics;
	}

	/**
	 * Get the props
	 * @return props
	 * @deprecated use controllableProperties instead
	 */
	@Deprecated
	public Map<String, String> getControl() {
		// This map and controllableProperties are independent. Setting one never fills or clears
		// the other.
		return control;
	}

	/**
	 * Set the props
	 * @param control props
	 * @deprecated use controllableProperties instead
	 */
	@Deprecated
	public void setControl(Map<String, String> control) {
		this.control = control;
	}

	/**
	 * Get the list of the controllableProperties
	 *
	 * @return controllableProperties List<AdvancedControllableProperty> controllableProperties property
	 */
	public List<AdvancedControllableProperty> getControllableProperties() {
		// Returns the stored list itself, so callers can update it in place. Null until set.
		return controllableProperties;
	}

	/**
	 * Set the list of the controllableProperties
	 *
	 * @param controllableProperties List<AdvancedControllableProperty> controllableProperties property
	 */
	public void setControllableProperties(List<AdvancedControllableProperty> controllableProperties) {
		this.controllableProperties = controllableProperties;
	}

}
