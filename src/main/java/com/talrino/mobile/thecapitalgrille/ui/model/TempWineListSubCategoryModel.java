/*
 * Pairs a subcategory id with its name, both kept as strings.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class TempWineListSubCategoryModel implements Serializable {
	private String subcategory_id;
	private String subcategory_name;

	/**
	 * Accessor names differ from the field names, so bean-based tools see subCategoryId while
	 * field-based ones see subcategory_id.
	 */
	public String getSubCategoryId() {
		return subcategory_id;
	}

	public void setSubCategoryId(String subcategory_id) {
		this.subcategory_id = subcategory_id;
	}

	public String getSubCategoryName() {
		return subcategory_name;
	}

	public void setSubCategoryName(String subcategory_name) {
		this.subcategory_name = subcategory_name;
	}

}
