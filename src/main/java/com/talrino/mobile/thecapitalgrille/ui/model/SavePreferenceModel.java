/*
 * Extends PreferenceModel with a list of PrefModel options, each carrying its own name, data and
 * editable and checked strings.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class SavePreferenceModel extends PreferenceModel {

    private List<PrefModel> prefOptions;

    public List<PrefModel> getPrefOptions() {
        return prefOptions;
    }

    public void setPrefOptions(List<PrefModel> prefOptions) {
        this.prefOptions = prefOptions;
    }
}
