/*
 * A mutable pair that Gson reads from and writes to JSON; the SerializedName annotations pin the
 * keys "id" and "type", so renaming the Java fields does not change the JSON format.
 */
package com.dorvavio.droid.modules.navigation.config;

import com.google.gson.annotations.SerializedName;

/**
 * A route node: its id (route name) and its type (the activity class it opens).
 */
public class BaseRouteNode {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    public BaseRouteNode(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
