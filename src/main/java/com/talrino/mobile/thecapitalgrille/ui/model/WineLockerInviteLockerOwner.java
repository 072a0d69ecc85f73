/*
 * Bundles the people to invite, as EClubModel entries, with a locker id and a message text.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.EClubModel;

import java.io.Serializable;
import java.util.List;

public class WineLockerInviteLockerOwner implements Serializable {

	/**
	 * Serializing this object also serializes each EClubModel in the list, so that class must be
	 * serializable for it to succeed.
	 */
	private List<EClubModel> invitees;

	private int lockerID;
	private String message;

	public List<EClubModel> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<EClubModel> invitees) {
		this.invitees = invitees;
	}

	public int getLockerID() {
		return lockerID;
	}

	public void setLockerID(int lockerID) {
		this.lockerID = lockerID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
