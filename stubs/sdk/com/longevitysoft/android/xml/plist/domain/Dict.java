// Stand-in for the longevitysoft android-plist library (not the real library): a plist <dict>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict {

    private final Map<String, Object> configMap = new LinkedHashMap<String, Object>();

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    /**
     * The value under key; a dotted key such as "Ocf.Components.Network" walks nested dicts.
     * Null when there is none.
     */
    public Object getConfigurationObject(String key) {
        if (key == null) {
            return null;
        }
        if (configMap.containsKey(key)) {
            return configMap.get(key);
        }
        int dot = key.indexOf('.');
        while (dot > 0) {
            Object child = configMap.get(key.substring(0, dot));
            if (child instanceof Dict) {
                Object value = ((Dict) child).getConfigurationObject(key.substring(dot + 1));
                if (value != null) {
                    return value;
                }
            }
            dot = key.indexOf('.', dot + 1);
        }
        return null;
    }

    @Override
    public String toString() {
        return configMap.toString();
    }
}
