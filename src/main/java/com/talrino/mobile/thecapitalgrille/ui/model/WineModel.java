/*
 * Holds one wine record as plain mutable state: three integer identifiers, a run of descriptive
 * text fields, a bottle size and a price kept as a preformatted string. Each getter returns its
 * field as stored and each setter overwrites it with no checks, so nothing here validates, trims
 * or converts a value. Unlike most of the models beside it, the class does not implement
 * Serializable, so Java serialization of an instance would throw NotSerializableException.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class WineModel {


    /**
     * Integer identifiers start at 0 until set, so a 0 read back cannot be told apart from an id
     * that was never assigned.
     */
    private int lockerWineID;

    private int venueWineID;

    /**
     * Kept as raw text; no date parsing or format check happens here, so any consumer must parse
     * it itself.
     */
    private String createDate;

    private String addStatus;

    private String visibility;

    private String name;

    private String nickname;

    /**
     * Stored as text rather than a number, so any value the caller supplies, including an empty
     * string, is accepted unchanged.
     */
    private String vintage;

    private String varietalName;

    private String countryName;

    private String regionName;

    private String subregionName;

    private String tastingNotes;

    /**
     * Reads 0 when never set; this class fixes no unit for the size.
     */
    private int bottleSize;

    private String imageUrl;

    /**
     * The price exists only as a string, so any arithmetic or comparison needs parsing elsewhere;
     * it is null until set.
     */
    private String dtcPriceString;

    private int genomeWineID;


    public int getLockerWineID() {
        return lockerWineID;
    }

    public void setLockerWineID(int lockerWineID) {
        this.lockerWineID = lockerWineID;
    }

    public int getVenueWineID() {
        return venueWineID;
    }

    public void setVenueWineID(int venueWineID) {
        this.venueWineID = venueWineID;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAddStatus() {
        return addStatus;
    }

    public void setAddStatus(String addStatus) {
        this.addStatus = addStatus;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getVintage() {
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public String getVarietalName() {
        return varietalName;
    }

    public void setVarietalName(String varietalName) {
        this.varietalName = varietalName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getSubregionName() {
        return subregionName;
    }

    public void setSubregionName(String subregionName) {
        this.subregionName = subregionName;
    }

    public String getTastingNotes() {
        return tastingNotes;
    }

    public void setTastingNotes(String tastingNotes) {
        this.tastingNotes = tastingNotes;
    }

    public int getBottleSize() {
        return bottleSize;
    }

    public void setBottleSize(int bottleSize) {
        this.bottleSize = bottleSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDtcPriceString() {
        return dtcPriceString;
    }

    public void setDtcPriceString(String dtcPriceString) {
        this.dtcPriceString = dtcPriceString;
    }

    public int getGenomeWineID() {
        return genomeWineID;
    }

    public void setGenomeWineID(int genomeWineID) {
        this.genomeWineID = genomeWineID;
    }
}
