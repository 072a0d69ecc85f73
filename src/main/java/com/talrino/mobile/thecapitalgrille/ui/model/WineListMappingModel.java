/*
 * Holds one list of LockerWines, and several of these sit inside WineListFilteringModel, giving a
 * list of lists.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineListMappingModel implements Serializable {

	private List<LockerWines> lockerWines;

	public List<LockerWines> getLockerWines() {
		return lockerWines;
	}

	public void setLockerWines(List<LockerWines> lockerWines) {
		this.lockerWines = lockerWines;
	}

}
