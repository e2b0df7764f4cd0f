package com.miverio.symphony.api.dal.dto.control.mcu;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifier of a conference participant DTO
 */
public class ParticipantIdentifier implements Serializable {
    /**
     * Changing this value makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * All four ids are optional and independent; nothing here requires any of them to be set.
     */
    private Long bridgeId;
    private Long customRoomId;
    private UUID deviceId;
    private String externalId;

    /**
     * Get the bridge id which participant to reside on
     *
     * @return Bridge id
     */
    public Long getBridgeId() {
        return bridgeId;
    }

    /**
     * Get room id which participant to reside on
     *
     * @return custom room id
     */
    public Long getCustomRoomId() {
        return customRoomId;
    }

    /**
     * Get the device id of a AV system which participant to reside on
     *
     * @return device id
     */
    public UUID getDeviceId() {
        return deviceId;
    }

    /**
     * Get the external identifier which participant to reside on
     *
     * @return external identifier
     */
    public String getExternalId() {
        return externalId;
    }

    /***
     * Set the bridge id which participant to reside on
     *
     * @param bridgeId bridge id
     */
    public void setBridgeId(Long bridgeId) {
        this.bridgeId = bridgeId;
    }

    /***
     * Set the room id which participant to reside on
     *
     * @param customRoomId custom room id
     */
    public void setCustomRoomId(Long customRoomId) {
        this.customRoomId = customRoomId;
    }

    /***
     * Set the device id of a AV system which participant to reside on
     *
     * @param deviceId device id
     */
    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    /***
     * Set the external identifier which participant to reside on
     *
     * @param externalId external identifier
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Only externalId is quoted, so a null prints as 'null' and an empty one as '', while null
     * numbers and UUIDs print bare.
     */
    @Override
    public String toString() {
        return "ParticipantIdentifier{" +
                "bridgeId=" + bridgeId +
                ", customRoomId=" + customRoomId +
                ", deviceId=" + deviceId +
                ", externalId='" + externalId + '\'' +
                '}';
    }
}
