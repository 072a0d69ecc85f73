/*
 * Registration hook for push tokens: the base service's calls are answered by storing the token in
 * the NOTIFICATION_TOKEN preference, passing it to AEPUtils, and reading the sender id from a
 * string resource.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.messaging.BaseRegistrationService;

/**
 * Register to TCG server .
 */
public class RegistrationService extends BaseRegistrationService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void sendRegistrationToServer(String token) {
        PreferenceManager.NOTIFICATION_TOKEN.setStringValue(getApplicationContext(), token);
        AEPUtils.setPushIdentifier(token);
    }

    /**
     * @return Default Sender Id for current environment.
     */
    @Override
    public String getStringDefaultSenderId() {
        return getString(R.string.gcm_defaultSenderId);
    }
}
