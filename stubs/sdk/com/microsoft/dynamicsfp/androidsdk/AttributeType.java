// Stand-in for the Microsoft Dynamics Fraud Protection SDK (not the real SDK): attribute groups.
package com.microsoft.dynamicsfp.androidsdk;

enum AttributeType {
    DEVICE_SPECIFICATIONS("deviceSpecifications");

    private final String type;

    AttributeType(String type) {
        this.type = type;
    }

    String getType() {
        return type;
    }
}
