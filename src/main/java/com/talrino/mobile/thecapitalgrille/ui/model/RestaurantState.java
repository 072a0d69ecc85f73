/*
 * Holds the StateModel list named availableStates, which is null until setAvailableStates is
 * called.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.util.List;

public class RestaurantState {

    private List<StateModel> availableStates;

    public List<StateModel> getAvailableStates() {
        return availableStates;
    }

    public void setAvailableStates(List<StateModel> availableStates) {
        this.availableStates = availableStates;
    }

}
