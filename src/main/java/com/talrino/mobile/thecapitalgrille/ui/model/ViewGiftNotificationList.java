/*
 * Wraps a list of gift notices under the single property gifts, and the getter hands back the same
 * list that was set, or null if none was.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class ViewGiftNotificationList implements Serializable {
	private List<ViewGiftNotification> gifts;

	public List<ViewGiftNotification> getGifts() {
		return gifts;
	}

	public void setGifts(List<ViewGiftNotification> gifts) {
		this.gifts = gifts;
	}
}
