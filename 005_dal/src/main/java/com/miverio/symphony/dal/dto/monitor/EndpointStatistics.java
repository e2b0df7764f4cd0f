package com.miverio.symphony.dal.dto.monitor;

/**
 * @deprecated backward compatibility, use {@link com.miverio.symphony.api.dal.dto.monitor.EndpointStatistics} instead
 */
@Deprecated
public class EndpointStatistics extends com.miverio.symphony.api.dal.dto.monitor.EndpointStatistics {

	/**
	 * Adds no state; the serialization id is fixed for this subclass.
	 */
	private static final long serialVersionUID = 1L;

}
