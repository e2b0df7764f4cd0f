package com.miverio.symphony.api.dal.dto.control.call;

/**
 * Whether a call controller's microphone is muted
 */
public enum MuteStatus {
	/**
	 * There are only two states, so there is no value for an unknown mute state.
	 */
	Muted,
	Unmuted
}
