/*
 * Sends statistics and control calls to the simulator's aggregator REST endpoints, but only after
 * the most recent ping has succeeded. Each call to ping sets the shared reachable flag. Every
 * overridden statistics and control method checks that flag first and throws
 * ResourceNotReachableException when it is false, so ping must run before any of them.
 */
package com.miverio.symphony.dal.communicator.simulator;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.monitor.aggregator.AggregatedDevice;
import com.miverio.symphony.api.dal.error.ResourceNotReachableException;
import com.miverio.symphony.dal.communicator.AggregatorClient;

import java.util.List;

public class SIMAggregatorClient extends AggregatorClient {

	/**
	 * Starts false, so every gated call throws until a ping succeeds; volatile lets a ping on one
	 * thread be seen by calls on another.
	 */
	private volatile boolean reachable;

	public SIMAggregatorClient() {
		setBaseGetStatisticsUri("symphony-dal-simulator-web/api/aggregator/devices");
		setBaseControlPropertyUri("symphony-dal-simulator-web/api/aggregator/control/");
	}

	@Override
	public int ping() throws Exception {
		// First checks that the host answers within the timeout before querying the simulator
		// itself.
		int pingValue = super.ping();

		int timeout = getPingTimeout();
		// To save time, continue only if the host is reachable, otherwise, this gives
		// an indication that something is wrong
		if (pingValue < timeout) {
			// The simulator's own reply replaces the host ping value, so the returned number comes
			// from the second check; e.g. super.ping returns 5 with timeout 100, then the endpoint
			// returns 150, so reachable becomes false and 150 is returned.
			pingValue = doGet("symphony-dal-simulator-web/api/aggregator/ping", int.class);
			reachable = pingValue < timeout;
		} else {
			// A host ping at or above the timeout skips the simulator query and returns the host
			// value unchanged.
			reachable = false;
		}

		return pingValue;
	}

	@Override
	public List<AggregatedDevice> retrieveMultipleStatistics() throws Exception {
		if (reachable) {
			return super.retrieveMultipleStatistics();
		} else {
			throw new ResourceNotReachableException("Cannot reach controller at " + host);
		}
	}

	@Override
	public List<AggregatedDevice> retrieveMultipleStatistics(List<String> deviceIds) throws Exception {
		if (reachable) {
			return super.retrieveMultipleStatistics(deviceIds);
		} else {
			throw new ResourceNotReachableException("Cannot reach controller at " + host);
		}
	}

	@Override
	public void controlProperty(ControllableProperty controllableProperty) throws Exception {
		if (reachable) {
			super.controlProperty(controllableProperty);
		} else {
			throw new ResourceNotReachableException("Cannot reach controller at " + host);
		}
	}

	@Override
	public void controlProperties(List<ControllableProperty> controllableProperties) throws Exception {
		if (reachable) {
			super.controlProperties(controllableProperties);
		} else {
			throw new ResourceNotReachableException("Cannot reach controller at " + host);
		}
	}
}
