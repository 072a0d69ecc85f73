/*
 * Tells the base instance-ID listener which service to start for token registration: this
 * package's RegistrationService.
 */
package com.talrino.mobile.thecapitalgrille.messaging;

import android.content.Intent;

import com.dorvavio.droid.talrino.messaging.CoreInstanceIDListenerService;

public class AppInstanceIDListenerService extends CoreInstanceIDListenerService {

    @Override
    public Intent getRegistrationService() {
        return new Intent(this, RegistrationService.class);
    }
}
