/*
 * Wraps one list of trending wine entries; the setter stores the caller's list itself, so later
 * edits to it show through the getter.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineMomentTrendingWinesModel implements Serializable {
    private List<TrendingWinesModel> trendingWines;

    public List<TrendingWinesModel> getTrendingWines() {
        return trendingWines;
    }

    public void setTrendingWines(List<TrendingWinesModel> trendingWines) {
        this.trendingWines = trendingWines;
    }
}
