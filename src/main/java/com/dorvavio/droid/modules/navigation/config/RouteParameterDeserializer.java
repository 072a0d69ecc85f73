/*
 * Turns route parameter JSON into RouteParamValue trees by recursing through getObject. Scalars
 * become keyless leaves, and objects with several entries become keyless branches whose children
 * are keyed by field name. Single-entry objects become one node carrying that entry's key, and
 * arrays reduce to their last element. Gson calls deserialize for each RouteParamValue because
 * NavConfigManager registers this adapter.
 */
package com.dorvavio.droid.modules.navigation.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RouteParameterDeserializer implements JsonDeserializer<RouteParamValue> {

    @Override
    public RouteParamValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return getObject(json);
    }

    public RouteParamValue getObject(JsonElement jElement) {
        RouteParamValue newValue = null;
        if (jElement.isJsonArray()) {
            // Only the last array element is kept.
            JsonArray jArray = jElement.getAsJsonArray();
            // An empty array leaves the result null.
            for (JsonElement item : jArray) {
                newValue = getObject(item);
            }
        } else {
            if (jElement.isJsonPrimitive()) {
                newValue = new RouteParamValue(null, jElement.getAsString());
            } else {
                Set<Map.Entry<String, JsonElement>> jChildObjectList = jElement.getAsJsonObject().entrySet();
                // Example: {"regex":"[0-9]+","hint":"id"} becomes a keyless branch with leaves
                // keyed regex and hint, from which getRegExValue returns [0-9]+.
                if (jChildObjectList.size() > 1) {
                    Iterator<Map.Entry<String, JsonElement>> paramIterator = jChildObjectList.iterator();
                    Map<String, RouteParamValue> childList = new HashMap<>();
                    while (paramIterator.hasNext()) {
                        Map.Entry<String, JsonElement> currentEntry = paramIterator.next();
                        if (currentEntry.getValue().isJsonPrimitive()) {
                            childList.put(currentEntry.getKey(), new RouteParamValue(currentEntry.getKey(), currentEntry.getValue().getAsString()));
                        } else {
                            childList.put(currentEntry.getKey(), getObject(currentEntry.getValue()));
                        }
                    }
                    newValue = new RouteParamValue(null, childList);
                } else {
                    Iterator<Map.Entry<String, JsonElement>> singleParamIterator = jChildObjectList.iterator();
                    // An empty object skips this and returns null.
                    if (singleParamIterator.hasNext()) {
                        Map.Entry<String, JsonElement> currentEntry = singleParamIterator.next();
                        if (currentEntry.getValue().isJsonPrimitive()) {
                            newValue = new RouteParamValue(currentEntry.getKey(), currentEntry.getValue().getAsString());
                        } else {
                            // Because getObject returns a RouteParamValue, not a Map, this call
                            // binds to the (String, Object) constructor. The nested node is stored
                            // as the value, and the result has no child map.
                            newValue = new RouteParamValue(currentEntry.getKey(), getObject(currentEntry.getValue()));
                        }
                    }
                }
            }
        }
        return newValue;
    }
}
