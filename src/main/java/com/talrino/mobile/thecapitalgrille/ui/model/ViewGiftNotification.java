/*
 * Describes one gift: the gifted wine objects, a gift id, a locker id, two lists of wine ids, the
 * message, the recipient's locker id and name, a creation date and a status string. Fields are
 * filled only through the setters and returned unchanged, and no value is computed or checked. It
 * is the element type of ViewGiftNotificationList and of the three gift lists in
 * WineLockerListModel.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewGiftNotification implements Serializable {
	/**
	 * Declared as ArrayList rather than List, so setGiftWines accepts no other List type at
	 * compile time.
	 */
	private ArrayList<GiftWine> giftWines;
	/**
	 * Id fields are ints, so any id left unset reads as 0.
	 */
	private int giftID;
	private int lockerID;
	private List<Integer> venueWineIDs;
	private List<Integer> genomeWineIDs;
	private String giftMessage;
	private int recipientLockerID;
	private String recipientFirstName;
	private String recipientLastName;
	/**
	 * Date and status are kept as raw strings, and nothing here parses them or limits their
	 * values.
	 */
	private String createDate;
	private String status;

	public ArrayList<GiftWine> getGiftWines() {
		return giftWines;
	}

	public void setGiftWines(ArrayList<GiftWine> giftWines) {
		this.giftWines = giftWines;
	}

	public int getGiftID() {
		return giftID;
	}

	public void setGiftID(int giftID) {
		this.giftID = giftID;
	}

	public int getLockerID() {
		return lockerID;
	}

	public void setLockerID(int lockerID) {
		this.lockerID = lockerID;
	}

	public List<Integer> getVenueWineIDs() {
		return venueWineIDs;
	}

	public void setVenueWineIDs(List<Integer> venueWineIDs) {
		this.venueWineIDs = venueWineIDs;
	}

	public List<Integer> getGenomeWineIDs() {
		return genomeWineIDs;
	}

	public void setGenomeWineIDs(List<Integer> genomeWineIDs) {
		this.genomeWineIDs = genomeWineIDs;
	}

	public String getGiftMessage() {
		return giftMessage;
	}

	public void setGiftMessage(String giftMessage) {
		this.giftMessage = giftMessage;
	}

	public int getRecipientLockerID() {
		return recipientLockerID;
	}

	public void setRecipientLockerID(int recipientLockerID) {
		this.recipientLockerID = recipientLockerID;
	}

	public String getRecipientFirstName() {
		return recipientFirstName;
	}

	public void setRecipientFirstName(String recipientFirstName) {
		this.recipientFirstName = recipientFirstName;
	}

	public String getRecipientLastName() {
		return recipientLastName;
	}

	public void setRecipientLastName(String recipientLastName) {
		this.recipientLastName = recipientLastName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
