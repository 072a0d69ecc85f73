/*
 * Wraps a list of WineLockerListModel entries under the property lockers, the same element type
 * WineLockerListModels uses.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerModel implements Serializable {

	private List<WineLockerListModel> lockers;

	public List<WineLockerListModel> getLockers() {
		return lockers;
	}

	public void setLockers(List<WineLockerListModel> lockers) {
		this.lockers = lockers;
	}

}
