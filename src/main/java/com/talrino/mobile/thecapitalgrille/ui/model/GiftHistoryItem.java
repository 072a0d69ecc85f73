/*
 * Holds one gift history record as serializable data: gift, locker and venue ids, wine id lists,
 * bottle counts, giftee and recipient details, status, dates, messages and a list of changes.
 * Every accessor only reads or writes its field; none computes, validates or copies anything.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class GiftHistoryItem implements Serializable {

    private String type;
    /**
     * Int ids default to 0 when never set, so 0 cannot be told apart from a missing value here.
     */
    private int lockerID;
    private int giftID;
    private int venueID;
    /**
     * The venue and genome wine id lists are stored separately and not checked against each other
     * or against bottleCount.
     */
    private List<Integer> venueWineIDs;
    private List<Integer> genomeWineIDs;
    /**
     * The bottle count and redeemed bottle count are independent fields; nothing keeps the
     * redeemed count at or below the total.
     */
    private int bottleCount;
    private int redeemedBottleCount;
    private String gifteeEmail;
    private int gifteeUserID;
    private String gifterFirstName;
    private String recipientFirstName;
    private String recipientLastName;
    private String status;
    /**
     * Create and update dates are kept as the strings given, with no parsing or format check.
     */
    private String createDate;
    private String updateDate;
    private String giftMessage;
    private String redeemMessage;
    private int recipientLockerID;
    /**
     * Change entries are kept in the order given and are null until setChanges is called.
     */
    private List<GiftItemChanges> changes;

    public String getGifterFirstName() {
        return gifterFirstName;
    }

    public void setGifterFirstName(String gifterFirstName) {
        this.gifterFirstName = gifterFirstName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public int getVenueID() {
        return venueID;
    }

    public void setVenueID(int venueID) {
        this.venueID = venueID;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this record.
     */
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

    public int getBottleCount() {
        return bottleCount;
    }

    public void setBottleCount(int bottleCount) {
        this.bottleCount = bottleCount;
    }

    public int getRedeemedBottleCount() {
        return redeemedBottleCount;
    }

    public void setRedeemedBottleCount(int redeemedBottleCount) {
        this.redeemedBottleCount = redeemedBottleCount;
    }

    public String getGifteeEmail() {
        return gifteeEmail;
    }

    public void setGifteeEmail(String gifteeEmail) {
        this.gifteeEmail = gifteeEmail;
    }

    public int getGifteeUserID() {
        return gifteeUserID;
    }

    public void setGifteeUserID(int gifteeUserID) {
        this.gifteeUserID = gifteeUserID;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }

    public String getRedeemMessage() {
        return redeemMessage;
    }

    public void setRedeemMessage(String redeemMessage) {
        this.redeemMessage = redeemMessage;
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

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The list is handed out without a copy, and the same holds for setChanges, which keeps the
     * caller's list.
     */
    public List<GiftItemChanges> getChanges() {
        return changes;
    }

    public void setChanges(List<GiftItemChanges> changes) {
        this.changes = changes;
    }
}
