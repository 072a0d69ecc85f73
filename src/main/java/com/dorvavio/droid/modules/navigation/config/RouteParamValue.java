/*
 * One node of a parameter definition tree: either a leaf with a value and no child map, or a
 * branch whose params map holds child definitions keyed by name. RouteMapper searches this tree
 * for a leaf keyed "regex".
 */
package com.dorvavio.droid.modules.navigation.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RouteParamValue {

    @SerializedName("required")
    private boolean required;

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private Object value;

    private Map<String, RouteParamValue> params;

    public RouteParamValue() {
        // By default, we add parameters as not required.
    }

    public RouteParamValue(String key, Map<String, RouteParamValue> params) {
        this.key = key;
        this.params = params;
    }

    public RouteParamValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Map<String, RouteParamValue> getParamValues() {
        return params;
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public boolean isRequired() {
        return this.required;
    }

    /**
     * An instance with neither a value nor a child map is not primitive, yet getParamValues
     * returns null for it.
     */
    public boolean isPrimitiveType() {
        return params == null && value != null;
    }
}
