/*
 * Maps the upgrade-check reply through Gson key names; the two flags arrive as strings and their
 * getters turn them into booleans.
 */
package com.dorvavio.droid.models.response;

import com.google.gson.annotations.SerializedName;

public class AppUpgradeResponse extends BaseResponse {

    @SerializedName("isUpdateAvailable")
    private String isUpdateAvailable;

    @SerializedName("isUpdateMandatory")
    private String isForceUpdate;

    @SerializedName("version")
    private String version;

    @SerializedName("updateURL")
    private String updateUrl;

    @SerializedName("minimumVersion")
    private String minimumVersion;

    @SerializedName("maximumVersion")
    private String maximumVersion;

    public boolean getIsUpdateAvailable() {
        if (isUpdateAvailable != null) {
            // Only the exact string "1" counts as true, so "true", "0" or any other text gives
            // false.
            return "1".equals(isUpdateAvailable);
        } else {
            return false;
        }
    }

    public boolean getIsForceUpdate() {
        if (isForceUpdate != null) {
            // Same rule as the availability flag: null or any text other than "1" means no forced
            // update.
            return "1".equals(isForceUpdate);
        } else {
            return false;
        }
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getMaximumVersion() {
        return maximumVersion;
    }

}
