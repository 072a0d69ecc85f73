/*
 * Carries the update message text from the site settings; it exposes a getter and no setter.
 */
package com.dorvavio.droid.models.response.siteSettings;

import java.io.Serializable;

/**
 * The site settings' app update notice.
 */
public class AppUpdate implements Serializable {

    private String updateMessage;

    public String getUpdateMessage() {
        return updateMessage;
    }
}
