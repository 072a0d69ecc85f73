/*
 * Gathers four separate histories, wine, gift, received gift and comment, each kept in its own
 * list. The lists are independent, and nothing here links an entry in one to an entry in another.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WineLockerHistory implements Serializable {

	/**
	 * Declared as ArrayList, so the setters accept only ArrayList instances, and each getter
	 * returns the stored list, which stays null until set.
	 */
	private ArrayList<WineHistoryItem> wineHistory;
	private ArrayList<GiftHistoryItem> giftHistory;
	private ArrayList<ReceivedGiftHistoryItem> receivedGiftHistory;
	private ArrayList<CommentHistoryItem> commentHistory;

	public ArrayList<WineHistoryItem> getWineHistory() {
		return wineHistory;
	}

	public void setWineHistory(ArrayList<WineHistoryItem> wineHistory) {
		this.wineHistory = wineHistory;
	}

	public ArrayList<GiftHistoryItem> getGiftHistory() {
		return giftHistory;
	}

	public void setGiftHistory(ArrayList<GiftHistoryItem> giftHistory) {
		this.giftHistory = giftHistory;
	}

	public ArrayList<ReceivedGiftHistoryItem> getReceivedGiftHistory() {
		return receivedGiftHistory;
	}

	public void setReceivedGiftHistory(ArrayList<ReceivedGiftHistoryItem> receivedGiftHistory) {
		this.receivedGiftHistory = receivedGiftHistory;
	}

	public ArrayList<CommentHistoryItem> getCommentHistory() {
		return commentHistory;
	}

	public void setCommentHistory(ArrayList<CommentHistoryItem> commentHistory) {
		this.commentHistory = commentHistory;
	}
}
