/*
 * Holds the fields shared by request subclasses, which Gson writes under the keys appName,
 * appVersion and requestType.
 */
package com.dorvavio.droid.models.request;

import com.google.gson.annotations.SerializedName;

public abstract class BaseRequest {

    @SerializedName("appName")
    private String applicationName = "OcfDemo";

    @SerializedName("appVersion")
    private String applicationVersion;

    @SerializedName("requestType")
    private String requestType;

    public BaseRequest(String requestType, String applicationVersion) {
        this.applicationVersion = applicationVersion;
        this.requestType = requestType;
    }

}
