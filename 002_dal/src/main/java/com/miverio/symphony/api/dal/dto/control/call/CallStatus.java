package com.miverio.symphony.api.dal.dto.control.call;

/**
 * Status of a call: its identifier and whether it is connected
 */
public class CallStatus {
	/**
	 * States a call can be in
	 */
	public enum CallStatusState {
		Connected,
		Disconnected
	}

	private String callId;
	/**
	 * This stays null until it is set, so a status can have neither Connected nor Disconnected.
	 */
	private CallStatusState callStatusState;

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public CallStatusState getCallStatusState() {
		return callStatusState;
	}

	public void setCallStatusState(CallStatusState callStatusState) {
		this.callStatusState = callStatusState;
	}
}
