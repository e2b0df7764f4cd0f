package com.miverio.symphony.dal;

import com.miverio.symphony.api.dal.Device;
import com.miverio.symphony.api.dal.Version;
import com.miverio.symphony.dal.util.StringUtils;

/**
 * Generic network device
 * A scotch, a glue, a duct tape approach to put all functional parts together...
 * Basically at this point only setHost-init()-destroy() method hierarchy makes sense
 */
public class NetworkDevice implements Device {

    /**
     * Specifies device's host or domain name (without protocol)
     */
    protected String host;

    /**
     * Indicates whether this device was initialized (true) or not (false)
     */
    private volatile boolean initialized;

    @Override
    public void setHost(String host) {
        // The host is fixed once init() succeeds, because subclasses read it directly during their
        // own init.
        if (initialized) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.host = host;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getAddress() {
        return host;
    }

    @Override
    public final void init() throws Exception {
        try {
            // A failed init is cleaned up with internalDestroy before rethrowing, so subclass
            // cleanup must handle partly built state.
            internalInit();
        } catch (Exception e) {
            // release whatever was allocated before the failure
            internalDestroy();
            throw e;    // and let symphony know this device has errors and can't be inited!
        }
        // Set only after internalInit returns, so a failed init leaves the device uninitialized.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public final void destroy() {
        try {
            internalDestroy();
        } finally {
            // The flag is cleared even if internalDestroy throws.
            initialized = false;
        }
    }

    @Override
    public Version retrieveSoftwareVersion() throws Exception {
        throw new UnsupportedOperationException("Retrieving software version is not supported in this device library");
    }

    protected void internalInit() throws Exception {
        // Subclasses call this first, so an empty host fails init before any resources are opened.
        if (StringUtils.isNullOrEmpty(host, true)) {
            throw new IllegalStateException("Invalid host property: " + host + " (must be not empty string)");
        }
    }

    protected void internalDestroy() {
        /*
         * Do nothing here. The actual implementators will bring their own code
         */
    }
}
