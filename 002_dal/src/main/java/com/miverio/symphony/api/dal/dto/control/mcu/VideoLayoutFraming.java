package com.miverio.symphony.api.dal.dto.control.mcu;

/**
 * Video layout framing of an external conference profile
 */
public enum VideoLayoutFraming {
}
