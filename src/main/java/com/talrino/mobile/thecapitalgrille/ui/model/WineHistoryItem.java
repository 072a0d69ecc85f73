/*
 * Extends WineModel with history data for one wine: a count, a consumption status with the user
 * and gift tied to it, the gift and owner it came from, dtc fields, a comment count, a status log,
 * badges, descriptive names and a list of change records. Every accessor stores or returns its
 * field as is, and the inherited WineModel state travels with each instance. WineLockerHistory
 * holds a list of these.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineHistoryItem extends WineModel implements Serializable {

	private int myWineCount;
	private String consumeStatus;
	/**
	 * The four id fields are ints, so an unset id reads as 0, the same as an explicit 0.
	 */
	private int consumptionUserID;
	private int consumptionGiftID;
	private int originatingGiftID;
	private int originatingOwnerID;
	private int dtcCode;
	private String dtcStates;
	/**
	 * Exposed through isDtcOnly, the bean form for booleans, and false until set.
	 */
	private boolean dtcOnly;
	private int commentCount;
	/**
	 * The log is a single string kept beside consumeStatus, and nothing here keeps the two in
	 * step.
	 */
	private String consumeStatusLog;

	public int getMyWineCount() {
		return myWineCount;
	}

	public void setMyWineCount(int myWineCount) {
		this.myWineCount = myWineCount;
	}

	/**
	 * These fields are declared after the first accessor pair, and their position in the class
	 * changes nothing at runtime.
	 */
	private List<WineBadgesModel> badges;
	private String appellationName;
	private String flavorName;
	private String accolades;
	/**
	 * Each entry is a WineItemChanges record, and the getter returns the stored list itself, so
	 * edits by callers change this item.
	 */
	private List<WineItemChanges> changes;


	public String getConsumeStatus() {
		return consumeStatus;
	}

	/**
	 * The parameter name differs from the field, so the plain assignment needs no this qualifier.
	 */
	public void setConsumeStatus(String mConsumeStatus) {
		consumeStatus = mConsumeStatus;
	}

	public String getAppellationName() {
		return appellationName;
	}

	public void setAppellationName(String appellationName) {
		this.appellationName = appellationName;
	}

	public String getFlavorName() {
		return flavorName;
	}

	public void setFlavorName(String flavorName) {
		this.flavorName = flavorName;
	}

	public String getAccolades() {
		return accolades;
	}

	public void setAccolades(String accolades) {
		this.accolades = accolades;
	}

	public List<WineBadgesModel> getBadges() {
		return badges;
	}

	public void setBadges(List<WineBadgesModel> badges) {
		this.badges = badges;
	}

	public int getConsumptionUserID() {
		return consumptionUserID;
	}

	public void setConsumptionUserID(int consumptionUserID) {
		this.consumptionUserID = consumptionUserID;
	}

	public int getConsumptionGiftID() {
		return consumptionGiftID;
	}

	public void setConsumptionGiftID(int consumptionGiftID) {
		this.consumptionGiftID = consumptionGiftID;
	}

	public int getOriginatingGiftID() {
		return originatingGiftID;
	}

	public void setOriginatingGiftID(int originatingGiftID) {
		this.originatingGiftID = originatingGiftID;
	}


	public int getOriginatingOwnerID() {
		return originatingOwnerID;
	}

	public void setOriginatingOwnerID(int originatingOwnerID) {
		this.originatingOwnerID = originatingOwnerID;
	}

	public int getDtcCode() {
		return dtcCode;
	}

	public void setDtcCode(int dtcCode) {
		this.dtcCode = dtcCode;
	}

	public String getDtcStates() {
		return dtcStates;
	}

	public void setDtcStates(String dtcStates) {
		this.dtcStates = dtcStates;
	}

	public boolean isDtcOnly() {
		return dtcOnly;
	}

	public void setDtcOnly(boolean dtcOnly) {
		this.dtcOnly = dtcOnly;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getConsumeStatusLog() {
		return consumeStatusLog;
	}

	public void setConsumeStatusLog(String consumeStatusLog) {
		this.consumeStatusLog = consumeStatusLog;
	}

	public List<WineItemChanges> getChanges() {
		return changes;
	}

	public void setChanges(List<WineItemChanges> changes) {
		this.changes = changes;
	}
}
