package com.miverio.symphony.api.dal.dto.control.call;

/**
 * Message shown on a call controller's screen
 */
public class PopupMessage {
	/**
	 * This class never checks the message for null or length.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
