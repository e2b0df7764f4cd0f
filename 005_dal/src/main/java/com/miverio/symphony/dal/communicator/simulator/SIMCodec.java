/*
 * Drives a simulated codec through REST paths relative to the codec base URI, covering statistics,
 * dialing, hangup, call and mute status, popup messages, muting and property control. A ping call
 * sets the shared reachable flag. Every request method reads that flag first and throws
 * ResourceNotReachableException when the last ping failed or none has run yet, so ping must come
 * before them.
 */
package com.miverio.symphony.dal.communicator.simulator;

import com.miverio.symphony.api.dal.control.Controller;
import com.miverio.symphony.api.dal.control.call.CallController;
import com.miverio.symphony.api.dal.dto.control.ControllableProperty;
import com.miverio.symphony.api.dal.dto.control.call.CallStatus;
import com.miverio.symphony.api.dal.dto.control.call.DialDevice;
import com.miverio.symphony.api.dal.dto.control.call.MuteStatus;
import com.miverio.symphony.api.dal.dto.control.call.PopupMessage;
import com.miverio.symphony.api.dal.dto.monitor.Statistics;
import com.miverio.symphony.api.dal.error.ResourceNotReachableException;
import com.miverio.symphony.api.dal.monitor.Monitorable;
import com.miverio.symphony.dal.communicator.RestCommunicator;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;

public class SIMCodec extends RestCommunicator implements Monitorable, Controller, CallController {

	/**
	 * Default false keeps all request methods rejecting until the first successful ping; volatile
	 * makes a ping's result visible across threads.
	 */
	private volatile boolean reachable;

	public SIMCodec() {
		setBaseUri("symphony-dal-simulator-web/api/codec/");
	}

	@Override
	public int ping() throws Exception {
		int pingValue = super.ping();

		int timeout = getPingTimeout();
		// To save time, continue only if the host is reachable, otherwise, this gives
		// an indication that something is wrong
		if (pingValue < timeout) {
			// The relative path resolves against the codec base URI; the returned int is compared
			// to the same timeout as the host ping.
			pingValue = doGet("ping", int.class);
			reachable = pingValue < timeout;
		} else {
			reachable = false;
		}

		return pingValue;
	}

	public List<Statistics> getMultipleStatistics() throws Exception {
		if (reachable) {
			// The anonymous type reference keeps the generic element type so the response body is
			// read as a list of Statistics, not raw maps.
			return doGet("statistics", new ParameterizedTypeReference<List<Statistics>>() {
			});
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public String dial(DialDevice dialDevice) throws Exception {
		if (reachable) {
			return doPost("dial", dialDevice, String.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void hangup(String callId) throws Exception {
		if (reachable) {
			doPost("hangup", callId, Void.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public CallStatus retrieveCallStatus(String callId) throws Exception {
		if (reachable) {
			// A null id requests status without a query parameter, while a non-null id is added as
			// callId.
			if (callId == null) {
				return doGet("callStatus", CallStatus.class);
			} else {
				return doGet("callStatus?callId=" + callId, CallStatus.class);
			}
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public MuteStatus retrieveMuteStatus() throws Exception {
		if (reachable) {
			return doGet("muteStatus", MuteStatus.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void sendMessage(PopupMessage popupMessage) throws Exception {
		if (reachable) {
			doPost("message", popupMessage, Void.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void mute() throws Exception {
		if (reachable) {
			// Mute and unmute send no request body; the path alone selects the action.
			doPost("mute", null, Void.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void unmute() throws Exception {
		if (reachable) {
			doPost("unmute", null, Void.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void controlProperty(ControllableProperty controllableProperty) throws Exception {
		if (reachable) {
			// The echoed property in the response is discarded.
			doPost("control", controllableProperty, ControllableProperty.class);
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	public void controlProperties(List<ControllableProperty> controllableProperties) throws Exception {
		if (reachable) {
			// One POST per property, in list order; an empty list sends nothing, and an exception
			// stops the loop, so later properties are not sent.
			for (ControllableProperty controllableProperty : controllableProperties) {
				doPost("control", controllableProperty, ControllableProperty.class);
			}
		} else {
			throw new ResourceNotReachableException("Cannot reach device at " + host);
		}
	}

	/**
	 * Does nothing, so no login step runs before requests.
	 */
	@Override
	protected void authenticate() throws Exception {
	}
}
