package com.miverio.symphony.api.dal.control;

import com.miverio.symphony.api.dal.dto.control.ControllableProperty;

import java.util.List;

/**
 * A device whose properties can be controlled
 */
public interface Controller {

    /**
     * @param controllableProperty property to set
     * @throws Exception if the control fails
     */
    void controlProperty(ControllableProperty controllableProperty) throws Exception;

    /**
     * @param controllableProperties properties to set
     * @throws Exception if a control fails
     */
    void controlProperties(List<ControllableProperty> controllableProperties) throws Exception;
}
