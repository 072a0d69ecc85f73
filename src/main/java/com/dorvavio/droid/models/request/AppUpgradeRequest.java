/*
 * Builds an app-upgrade request that sends the given version twice, as appVersion and as
 * upgradeFrom.
 */
package com.dorvavio.droid.models.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AppUpgradeRequest extends BaseRequest {

    @SerializedName("upgradeFrom")
    private String upgradeFrom;

    public AppUpgradeRequest(String appVersion) {
        super("appUpgrade", appVersion);
        this.upgradeFrom = appVersion;
    }

    public String toJson() {
        Gson gson = new Gson();
        // Gson also writes the inherited appName, appVersion and requestType fields.
        return gson.toJson(this);
    }

}
