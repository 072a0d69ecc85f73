/*
 * Holds a state's name and code as read-only strings; nothing here checks that they match.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * A state offered by the restaurant finder: its name and its code.
 */
public class StateModel implements Serializable {
    private String state;
    private String code;

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }
}
