/*
 * Holds one wine moment: id, type, label, note, location, post date, how it was added, like count,
 * images, the wine and the poster's user info. Getters and setters are not paired evenly. type and
 * manuallyAdded can only be written, and datePosted and userInfo can only be read. A caller
 * building a body sets what it needs and reads back the rest.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.WineModel;

import java.io.Serializable;
import java.util.List;

/**
 * A wine moment of the community feed (also the create/update body).
 */
public class WineMomentFeedsModel implements Serializable {
    private String momentId;
    private String type;
    private String label;
    private String note;
    private String location;
    private String datePosted;
    private String manuallyAdded;
    /**
     * A primitive, so it is 0 when never set; setNumberOfLikes replaces the count rather than
     * adding to it.
     */
    private int numberOfLikes;
    private List<String> imageUrls;
    private WineModel wine;
    private UserInfoModel userInfo;

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setManuallyAdded(String manuallyAdded) {
        this.manuallyAdded = manuallyAdded;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Stores the given list itself, so later changes to it show through getImageUrls.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public WineModel getWine() {
        return wine;
    }

    public void setWine(WineModel wine) {
        this.wine = wine;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }
}
