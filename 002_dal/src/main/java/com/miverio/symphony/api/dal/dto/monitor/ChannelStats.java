package com.miverio.symphony.api.dal.dto.monitor;

import java.io.Serializable;

/**
 * Base DTO for the channel statistics
 */
public abstract class ChannelStats implements Serializable {
    /**
     * Subclasses add the fields. Change this only when the serialized form has to break.
     */
    private static final long serialVersionUID = 1L;
}
