/*
 * Describes one wine locker: its id, name, location id, owners, visibility, creation date, wine
 * and pending counts, the LockerWines it holds, and three lists of ViewGiftNotification entries
 * for reserved gifts, gift notices and thank-you notes. All values pass in and out unchanged, and
 * wineCount is stored apart from lockerWines, so it need not match that list's size.
 * WineLockerModel and WineLockerListModels each carry a list of these.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineLockerListModel implements Serializable {
	private int lockerID;
	private String name;
	/**
	 * The location id is a string, while lockerID is an int.
	 */
	private String locationID;
	private List<LockerOwnersModel> lockerOwners;
	private String visibility;
	/**
	 * Counts are ints and read as 0 until set.
	 */
	private int wineCount;
	private int pendingWineCount;
	private String createDate;
	private List<LockerWines> lockerWines;
    /**
     * The three gift lists share one element type, so the list an entry sits in is the only thing
     * here that marks which kind it is.
     */
    private List<ViewGiftNotification> giftReserved;
    private List<ViewGiftNotification> giftNotifications;
    /**
     * Each getter returns the live list, so a caller that adds to it changes this locker.
     */
    private List<ViewGiftNotification> giftThankYou;

    public List<ViewGiftNotification> getGiftReserved() {
        return giftReserved;
    }

    public void setGiftReserved(List<ViewGiftNotification> giftReserved) {
        this.giftReserved = giftReserved;
    }

    public List<ViewGiftNotification> getGiftNotifications() {
        return giftNotifications;
    }

    public void setGiftNotifications(List<ViewGiftNotification> giftNotifications) {
        this.giftNotifications = giftNotifications;
    }

    public List<ViewGiftNotification> getGiftThankYou() {
        return giftThankYou;
    }

    public void setGiftThankYou(List<ViewGiftNotification> giftThankYou) {
        this.giftThankYou = giftThankYou;
    }

    public int getLockerID() {
		return lockerID;
	}

	public void setLockerID(int lockerID) {
		this.lockerID = lockerID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public List<LockerOwnersModel> getLockerOwners() {
		return lockerOwners;
	}

	public void setLockerOwners(List<LockerOwnersModel> lockerOwners) {
		this.lockerOwners = lockerOwners;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public int getWineCount() {
		return wineCount;
	}

	public void setWineCount(int wineCount) {
		this.wineCount = wineCount;
	}

	public int getPendingWineCount() {
		return pendingWineCount;
	}

	public void setPendingWineCount(int pendingWineCount) {
		this.pendingWineCount = pendingWineCount;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<LockerWines> getLockerWines() {
		return lockerWines;
	}

	public void setLockerWines(List<LockerWines> lockerWines) {
		this.lockerWines = lockerWines;
	}

}
