package com.miverio.symphony.dal.util;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;

/**
 * Builds control requests whose boolean values are sent as integers.
 */
public class ControllablePropertyFactory {

    /**
     * Creates new instance of {@link ControllableProperty} using the actual parameter values.
     * If the propertyValue is boolean allowed values are integers (0,1).
     *
     * @param property is metric we use its name (What's displayed on the front-end of Symphony application)
     * @param propertyValue is of the value of such property that is displayed in aggregated device details
     * @param deviceId is the id of the Aggregated device being processed
     * @return ControllableProperty as a basic model for controlling devices
     */
    public static ControllableProperty of(String property, Object propertyValue, String deviceId) {
        Object mappedPropertyValue = propertyValue;
        if (propertyValue instanceof Boolean) {
            if ((Boolean) propertyValue) {
                // For example, true becomes 1 and false becomes 0; values of any other type,
                // including null, pass through unchanged.
                mappedPropertyValue = Integer.valueOf(1);
            } else {
                mappedPropertyValue = Integer.valueOf(0);
            }
        }
        return new ControllableProperty(property, mappedPropertyValue, deviceId);
    }
}
