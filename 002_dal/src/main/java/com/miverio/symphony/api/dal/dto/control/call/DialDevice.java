/*
 * A mutable holder for the single dial string handed to `CallController.dial`.
 */
package com.miverio.symphony.api.dal.dto.control.call;

/**
 * What a call controller dials
 */
public class DialDevice {
	private String dialString;

	public String getDialString() {
		return dialString;
	}

	public void setDialString(String dialString) {
		this.dialString = dialString;
	}
}
