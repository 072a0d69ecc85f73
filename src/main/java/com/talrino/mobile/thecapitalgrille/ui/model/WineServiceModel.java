/*
 * Carries a version number with a list of wines; version reads 0 when never set, and the wine list
 * is stored by reference and is null until assigned.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineServiceModel implements Serializable {
    private int version;
    private List<WinesModel> wines;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<WinesModel> getWines() {
        return wines;
    }

    public void setWines(List<WinesModel> wines) {
        this.wines = wines;
    }
}
