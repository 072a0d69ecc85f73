/*
 * Holds a read-only moment: its id, type, nested WineModel, label, note, location, image URLs,
 * like count and post date. Each is exposed through a getter and assigned nowhere in the class.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A wine moment of the user's wine journal.
 */
public class MyWineMomentModel implements Serializable {

    private String momentId;
    private String type;
    private WineModel wine;
    private String label;
    private String note;
    private String location;
    private List<String> imageUrls;
    /**
     * The like count and post date are strings rather than int or date types, so callers must
     * parse them before counting or comparing.
     */
    private String numberOfLikes;
    private String datePosted;

    public String getMomentId() {
        return momentId;
    }

    public String getType() {
        return type;
    }

    public WineModel getWine() {
        return wine;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public String getLocation() {
        return location;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public String getDatePosted() {
        return datePosted;
    }
}
