// Stand-in for the Urban Airship SDK (com.urbanairship), not the real SDK: only the members the app
// calls, so its push code compiles and runs without the vendor library.
package com.urbanairship.actions;

public class ActionValue {
    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
