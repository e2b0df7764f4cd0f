package com.miverio.symphony.api.dal;

/**
 * Software version of a device
 */
public interface Version {

    /**
     * @return the version text
     */
    String getVersion();
}
