/*
 * Holds one locker's summary: who holds the key, its visibility and nickname, two wine counts and
 * two lists of gift notices, all set and read through plain accessors. Nothing is validated or
 * derived, and each getter returns exactly what its setter last stored.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class TempMyWineLocker implements Serializable {

	private String keyholder;
	private String visibility;
	private String lockerNickName;
	/**
	 * Primitive counts start at 0, so an unset count cannot be told apart from a real zero, while
	 * the reference fields start null.
	 */
	private int availableWine;
	private int pendingWine;
	private List<TempWineGiftNotification> wineGiftNotification;
	private List<TempWineGiftThanksNotification> wineGiftThanks;

	public String getKeyholder() {
		return keyholder;
	}

	public void setKeyholder(String keyholder) {
		this.keyholder = keyholder;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getLockerNickName() {
		return lockerNickName;
	}

	public void setLockerNickName(String lockerNickName) {
		this.lockerNickName = lockerNickName;
	}

	public int getAvailableWine() {
		return availableWine;
	}

	public void setAvailableWine(int availableWine) {
		this.availableWine = availableWine;
	}

	public int getPendingWine() {
		return pendingWine;
	}

	public void setPendingWine(int pendingWine) {
		this.pendingWine = pendingWine;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object.
	 */
	public List<TempWineGiftNotification> getWineGiftNotification() {
		return wineGiftNotification;
	}

	public void setWineGiftNotification(List<TempWineGiftNotification> wineGiftNotification) {
		this.wineGiftNotification = wineGiftNotification;
	}

	public List<TempWineGiftThanksNotification> getWineGiftThanks() {
		return wineGiftThanks;
	}

	public void setWineGiftThanks(List<TempWineGiftThanksNotification> wineGiftThanks) {
		this.wineGiftThanks = wineGiftThanks;
	}

}
