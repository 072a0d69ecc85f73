/*
 * Carries one gift notice as four strings: the sending locker, the sending restaurant, a message
 * text and the gifted wine, with no parsing or checks.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class TempWineGiftNotification implements Serializable {
	private String fromWineLocker;
	private String fromRestaurantName;
	private String massage;
	/**
	 * The gifted wine is plain text here, not a reference to a wine object.
	 */
	private String giftWine;

	public String getFromWineLocker() {
		return fromWineLocker;
	}

	public void setFromWineLocker(String fromWineLocker) {
		this.fromWineLocker = fromWineLocker;
	}

	public String getFromRestaurantName() {
		return fromRestaurantName;
	}

	public void setFromRestaurantName(String fromRestaurantName) {
		this.fromRestaurantName = fromRestaurantName;
	}

	public String getMassage() {
		return massage;
	}

	public void setMassage(String massage) {
		this.massage = massage;
	}

	public String getGiftWine() {
		return giftWine;
	}

	public void setGiftWine(String giftWine) {
		this.giftWine = giftWine;
	}

}
