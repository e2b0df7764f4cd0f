package com.miverio.symphony.dal.error;

import com.miverio.symphony.api.common.error.ContextAwareException;

/**
 *  Custom exception for the incorrectly handled sync requests of the conferences
 */
public class ConferencesSyncException extends ContextAwareException {

	/**
	 * A fixed serialization id. Changing it breaks deserialization of instances serialized before.
	 */
	private static final long serialVersionUID = 3670569701424129592L;

	public ConferencesSyncException() {
	    super();
	  }

	public ConferencesSyncException(String s) {
		super(s);
	}

	public ConferencesSyncException(String s, Throwable t) {
		super(s, t);
	}
}
