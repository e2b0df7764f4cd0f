package com.miverio.symphony.api.dal.control.call;

import com.miverio.symphony.api.dal.dto.control.call.CallStatus;
import com.miverio.symphony.api.dal.dto.control.call.DialDevice;
import com.miverio.symphony.api.dal.dto.control.call.MuteStatus;
import com.miverio.symphony.api.dal.dto.control.call.PopupMessage;

/**
 * A device that places and controls calls
 */
public interface CallController {

    /**
     * @param dialDevice what to dial
     * @return identifier of the new call
     * @throws Exception if dialing fails
     */
    String dial(DialDevice dialDevice) throws Exception;

    /**
     * @param callId identifier of the call to end
     * @throws Exception if hanging up fails
     */
    void hangup(String callId) throws Exception;

    /**
     * @param callId identifier of the call, or null for the current call
     * @return status of the call
     * @throws Exception if the status cannot be retrieved
     */
    CallStatus retrieveCallStatus(String callId) throws Exception;

    /**
     * @return whether the device is muted
     * @throws Exception if the status cannot be retrieved
     */
    MuteStatus retrieveMuteStatus() throws Exception;

    /**
     * @param popupMessage message to show on the device
     * @throws Exception if sending fails
     */
    void sendMessage(PopupMessage popupMessage) throws Exception;

    /**
     * @throws Exception if muting fails
     */
    void mute() throws Exception;

    /**
     * @throws Exception if unmuting fails
     */
    void unmute() throws Exception;
}
