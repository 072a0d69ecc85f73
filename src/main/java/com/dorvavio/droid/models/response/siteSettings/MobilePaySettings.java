/*
 * Serializable switches for mobile payment: full AVS and authenticated use start as true, while
 * the chargeback guest switch starts as false.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

public class MobilePaySettings implements Serializable {
    private boolean enableFullAVS = true;;
    private boolean enabledForAuthenticated = true;;
    /**
     * A primitive boolean, so it is false until it is set.
     */
    private boolean disableMobilePayForChargeBackGuest;

    public boolean isFullAVS() {
        return enableFullAVS;
    }

    public void setFullAVS(boolean fullAVS) {
        enableFullAVS = fullAVS;
    }

    /**
     * The accessor name differs from its field: isOnlyLoggedInUser reads enabledForAuthenticated.
     */
    public boolean isOnlyLoggedInUser() {
        return enabledForAuthenticated;
    }

    public void setOnlyLoggedInUser(boolean onlyLoggedInUser) {
        this.enabledForAuthenticated = onlyLoggedInUser;
    }

    public boolean isDisableMobilePayforChargeBackGuest() {
        return disableMobilePayForChargeBackGuest;
    }

    public void setDisableMobilePayforChargeBackGuest(boolean disableMobilePayforChargeBackGuest) {
        this.disableMobilePayForChargeBackGuest = disableMobilePayforChargeBackGuest;
    }
}
