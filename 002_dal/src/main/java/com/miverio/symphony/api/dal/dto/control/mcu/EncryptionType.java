package com.miverio.symphony.api.dal.dto.control.mcu;

/**
 * Encryption type of an external conference profile
 */
public enum EncryptionType {
}
