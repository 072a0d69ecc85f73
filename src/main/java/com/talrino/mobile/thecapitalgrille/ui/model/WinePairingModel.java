/*
 * Holds a pairing name and code as plain strings that start null and are replaced by their setters
 * without checks; being Serializable, it can travel inside WinesModel.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class WinePairingModel implements Serializable {
    private String name;
    private String winePairingCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWinePairingCode() {
        return winePairingCode;
    }

    public void setWinePairingCode(String winePairingCode) {
        this.winePairingCode = winePairingCode;
    }
}
