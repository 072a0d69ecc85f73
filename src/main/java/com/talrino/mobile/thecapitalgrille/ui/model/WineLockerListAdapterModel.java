/*
 * Wraps the list of WineLockerListMappingAdapterModel rows under one property, adapterList, and
 * returns it as stored.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerListAdapterModel implements Serializable {
	private List<WineLockerListMappingAdapterModel> adapterList;

	public List<WineLockerListMappingAdapterModel> getAdapterList() {
		return adapterList;
	}

	public void setAdapterList(List<WineLockerListMappingAdapterModel> adapterList) {
		this.adapterList = adapterList;
	}

}
