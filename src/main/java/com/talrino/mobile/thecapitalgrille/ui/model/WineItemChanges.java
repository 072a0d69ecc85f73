/*
 * Records one change to a wine: a date string, owner, manager and gift ids, and four strings for
 * where it was added to or from and consumed to or from. It holds values only, and the accessors
 * appear in a different order from the fields, which changes nothing.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class WineItemChanges implements Serializable {
	private String date;
	/**
	 * Id fields are ints, so an unset one reads as 0.
	 */
	private int ownerID;
	private int managerID;
	private int giftID;
	private String addTo;
	private String addFrom;
	private String consumeTo;
	private String consumeFrom;

	public String getAddFrom() {
		return addFrom;
	}

	public void setAddFrom(String addFrom) {
		this.addFrom = addFrom;
	}

	public String getAddTo() {
		return addTo;
	}

	public void setAddTo(String addTo) {
		this.addTo = addTo;
	}

	public String getConsumeFrom() {
		return consumeFrom;
	}

	public void setConsumeFrom(String consumeFrom) {
		this.consumeFrom = consumeFrom;
	}

	public String getConsumeTo() {
		return consumeTo;
	}

	public void setConsumeTo(String consumeTo) {
		this.consumeTo = consumeTo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getManagerID() {
		return managerID;
	}

	public void setManagerID(int managerID) {
		this.managerID = managerID;
	}

	public int getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}
}
