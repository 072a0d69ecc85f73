/*
 * Wraps a list of WineLockerListModel entries under the property wineLockerBrowse, returning the
 * list as stored, or null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerListModels implements Serializable {
	private List<WineLockerListModel> wineLockerBrowse;

	public List<WineLockerListModel> getWineLockerBrowse() {
		return wineLockerBrowse;
	}

	public void setWineLockerBrowse(
			List<WineLockerListModel> wineLockerBrowse) {
		this.wineLockerBrowse = wineLockerBrowse;
	}

}
