/*
 * Groups a wine count with one gift-history entry and a wines model, each exposed through plain
 * accessors.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class WineGiftHistoryModel implements Serializable {

	private int myWineCount;

	/**
	 * A single GiftHistoryItem, not a list, unlike the giftHistory list in WineLockerHistory.
	 */
	private GiftHistoryItem giftHistory;

	private WinesModel wines;

	public int getMyWineCount() {
		return myWineCount;
	}

	public void setMyWineCount(int myWineCount) {
		this.myWineCount = myWineCount;
	}

	public WinesModel getWines() {
		return wines;
	}

	public void setWines(WinesModel wines) {
		this.wines = wines;
	}

	public GiftHistoryItem getGiftHistory() {
		return giftHistory;
	}

	public void setGiftHistory(GiftHistoryItem giftHistory) {
		this.giftHistory = giftHistory;
	}
}
