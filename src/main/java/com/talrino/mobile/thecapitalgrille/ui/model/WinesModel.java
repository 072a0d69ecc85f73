/*
 * Holds one wine's catalog entry: identifiers, stock and status values, product codes, descriptive
 * text, regular and sale prices for bottle and glass, and lists of pairing codes and badges. Every
 * accessor reads or replaces one field directly, with no validation, conversion or link enforced
 * between fields. Because the class is Serializable, serializing an instance through Java
 * serialization also requires both list objects and their elements to be serializable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, the runtime derives one from the class's structure, so
 * adding, removing or retyping fields makes earlier serialized instances fail to deserialize.
 */
public class WinesModel implements Serializable {
    /**
     * Both numeric ids start at 0 when unset, so 0 reads the same as a missing id.
     */
    private int wineID;
    private int genomeWineID;
    private String instanceState;
    /**
     * Defaults to false, so a wine whose stock flag was never set reads as in stock.
     */
    private boolean outOfStock;
    /**
     * Unlike the integer ids above, the location id is a string.
     */
    private String locationID;
    private String status;
    /**
     * Stored by reference and null until set, so code iterating it must handle null as well as an
     * empty list.
     */
    private List<WinePairingModel> winePairingCodes;
    private String productCodeBottle;
    private String productCodeGlass;
    /**
     * Bin number and the bottle size below are ints that read 0 when never set.
     */
    private int binNumber;
    private String name;
    private String vintage;
    private int bottleSize;
    private String varietalName;
    private String countryName;
    private String regionName;
    private String subregionName;
    /**
     * Appellation, flavor, image URL and accolades are plain strings; nothing here checks their
     * form or emptiness.
     */
    private String appellationName;
    private String flavorName;
    private String tastingNotes;
    private String imageUrl;
    private String accolades;
    /**
     * Prices are doubles starting at 0.0, so an unset sale price cannot be told from a sale price
     * of zero, and binary floating point holds most cent amounts inexactly, for example 0.1 plus
     * 0.2 gives 0.30000000000000004.
     */
    private double bottlePrice;
    private double glassPrice;
    private double bottleSalePrice;
    private double glassSalePrice;
    /**
     * Whether serializing an instance with badges succeeds depends on WineBadgesModel being
     * serializable.
     */
    private List<WineBadgesModel> badges;

    public int getWineID() {
        return wineID;
    }

    public void setWineID(int wineID) {
        this.wineID = wineID;
    }

    public int getGenomeWineID() {
        return genomeWineID;
    }

    public void setGenomeWineID(int genomeWineID) {
        this.genomeWineID = genomeWineID;
    }

    public String getInstanceState() {
        return instanceState;
    }

    public void setInstanceState(String instanceState) {
        this.instanceState = instanceState;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public List<WinePairingModel> getWinePairingCodes() {
        return winePairingCodes;
    }

    public void setWinePairingCodes(List<WinePairingModel> winePairingCodes) {
        this.winePairingCodes = winePairingCodes;
    }

    public String getProductCodeBottle() {
        return productCodeBottle;
    }

    public void setProductCodeBottle(String productCodeBottle) {
        this.productCodeBottle = productCodeBottle;
    }

    public String getProductCodeGlass() {
        return productCodeGlass;
    }

    public void setProductCodeGlass(String productCodeGlass) {
        this.productCodeGlass = productCodeGlass;
    }

    public int getBinNumber() {
        return binNumber;
    }

    public void setBinNumber(int binNumber) {
        this.binNumber = binNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVintage() {
        return vintage;
    }

    public void setVintage(String vintage) {
        this.vintage = vintage;
    }

    public int getBottleSize() {
        return bottleSize;
    }

    public void setBottleSize(int bottleSize) {
        this.bottleSize = bottleSize;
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

    public String getTastingNotes() {
        return tastingNotes;
    }

    public void setTastingNotes(String tastingNotes) {
        this.tastingNotes = tastingNotes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAccolades() {
        return accolades;
    }

    public void setAccolades(String accolades) {
        this.accolades = accolades;
    }

    public double getBottlePrice() {
        return bottlePrice;
    }

    public void setBottlePrice(double bottlePrice) {
        this.bottlePrice = bottlePrice;
    }

    public double getGlassPrice() {
        return glassPrice;
    }

    public void setGlassPrice(double glassPrice) {
        this.glassPrice = glassPrice;
    }

    public double getBottleSalePrice() {
        return bottleSalePrice;
    }

    public void setBottleSalePrice(double bottleSalePrice) {
        this.bottleSalePrice = bottleSalePrice;
    }

    public double getGlassSalePrice() {
        return glassSalePrice;
    }

    public void setGlassSalePrice(double glassSalePrice) {
        this.glassSalePrice = glassSalePrice;
    }

    public List<WineBadgesModel> getBadges() {
        return badges;
    }

    public void setBadges(List<WineBadgesModel> badges) {
        this.badges = badges;
    }

    /**
     * These accessors sit at the end of the class but act on the status field declared near the
     * top; their placement has no effect.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
