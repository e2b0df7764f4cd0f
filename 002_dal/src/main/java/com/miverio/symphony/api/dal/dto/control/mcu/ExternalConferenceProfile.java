package com.miverio.symphony.api.dal.dto.control.mcu;

/**
 * External conference profile
 */
public class ExternalConferenceProfile {
    /**
     * All flags are Boolean wrappers, so null means "not set" and stays distinct from false;
     * callers must not unbox without a null check.
     */
    private Boolean autoLayout;
    private String name;
    /**
     * Kept as free text; no format or range is checked here.
     */
    private String callSpeed;
    /**
     * The encrypted flag and the encryption type are stored separately, and neither setter changes
     * the other, so they can disagree.
     */
    private Boolean encrypted;
    private Boolean telepresence;
    private EncryptionType encryption;
    private VideoLayoutFraming videoLayoutFraming;

    /**
     * Get video layout automatic mode
     *
     * @return is video layout automatic mode or not
     */
    public Boolean getAutoLayout() {
        return autoLayout;
    }

    /**
     * Set video layout automatic mode
     *
     * @param autoLayout - is video layout automatic mode or not
     */
    public void setAutoLayout(Boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * Get call speed
     *
     * @return call speed
     */
    public String getCallSpeed() {
        return callSpeed;
    }

    /**
     * Set call speed
     *
     * @param callSpeed - call speed to set
     */
    public void setCallSpeed(String callSpeed) {
        this.callSpeed = callSpeed;
    }

    /**
     * Get encryption type
     *
     * @return encryption type
     */
    public EncryptionType getEncryption() {
        return encryption;
    }

    /**
     * Set encryption type
     *
     * @param encryption - encryption type to use
     */
    public void setEncryption(EncryptionType encryption) {
        this.encryption = encryption;
    }

    /**
     * Get name of external conference profile
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Set name
     *
     * @param name - name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get conference profile encryption state
     *
     * @return encrypted
     */
    public Boolean getEncrypted() {
        return encrypted;
    }

    /**
     * Set encrypted
     *
     * @param encrypted - state to indicate whether conference profile is encrypted or not
     */
    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Get conference profile telepresence state
     *
     * @return telepresence
     */
    public Boolean getTelepresence() {
        return telepresence;
    }

    /**
     * Set telepresence
     *
     * @param telepresence - state to indicate whether conference profile is telepresence or not
     */
    public void setTelepresence(Boolean telepresence) {
        this.telepresence = telepresence;
    }

    /**
     * Get video layout framing
     *
     * @return videoLayoutFraming
     */
    public VideoLayoutFraming getVideoLayoutFraming() {
        return videoLayoutFraming;
    }

    /**
     * Set videoLayoutFraming
     *
     * @param videoLayoutFraming - videoLayoutFraming to set
     */
    public void setVideoLayoutFraming(VideoLayoutFraming videoLayoutFraming) {
        this.videoLayoutFraming = videoLayoutFraming;
    }
}
