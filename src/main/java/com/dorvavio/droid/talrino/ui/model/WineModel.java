/*
 * Serializable wine record with a getter and a setter for every field. The id is numeric; the
 * name, type, varietal, vintage, region, image URL and note are strings.
 */
package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A wine of the wine list or of a wine moment.
 */
public class WineModel implements Serializable {

    /**
     * A primitive int, so an unset id reads as 0 rather than null, and that cannot be told apart
     * from a real id of 0.
     */
    private int id;
    private String name;
    private String type;
    private String varietal;
    /**
     * Stored as text, so a year or a non-numeric label is kept alike, with no checks.
     */
    private String vintage;
    private String region;
    private String imageUrl;
    private String note;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVarietal() {
        return varietal;
    }

    public void setVarietal(String varietal) {
        this.varietal = varietal;
    }

    public String getVintage() {
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
