package com.talrino.mobile.thecapitalgrille.interfaces;

/**
 * Listener to handle the Twilio permission for the call button
 */

public interface TwilioPermissionListener {
    /**
     * Called for the Twilio call button.
     */
    void onCallButtonTwilioListener();
}
