package com.miverio.symphony.dal.dto.monitor;

/**
 * @deprecated backward compatibility, use {@link com.miverio.symphony.api.dal.dto.monitor.McuStatistics} instead
 */
@Deprecated
public class McuStatistics extends com.miverio.symphony.api.dal.dto.monitor.McuStatistics {

	/**
	 * Adds no state; the serialization id is fixed for this subclass.
	 */
	private static final long serialVersionUID = 1L;
	
}
