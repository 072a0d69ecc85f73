/*
 * Wraps a list of WineListMappingModel entries, each holding its own list of locker wines, under
 * the property list.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineListFilteringModel implements Serializable {

	private List<WineListMappingModel> list;

	public List<WineListMappingModel> getList() {
		return list;
	}

	public void setList(List<WineListMappingModel> list) {
		this.list = list;
	}

}
