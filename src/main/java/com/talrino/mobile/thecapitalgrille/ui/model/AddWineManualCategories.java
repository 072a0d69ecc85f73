/*
 * Serializable holder for four string lists, one each for varietal, region, vintage and sub-region
 * choices.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class AddWineManualCategories implements Serializable{
    /**
     * All four lists are null until set; each setter keeps the caller's list object itself, so
     * later changes to that list show through the getter and the other way round.
     */
    private List<String> varietalItems;
    private List<String> regionItems;
    private List<String> vintageItems;
    private List<String> subRegionItems;

    public List<String> getVarietalItems(){
        return varietalItems;
    }

    public void setVarietalItems(List<String> varietalItems){
        this.varietalItems = varietalItems;
    }

    public List<String> getRegionItems(){
        return regionItems;
    }

    public void setRegionItems(List<String> regionItems){
        this.regionItems = regionItems;
    }

    public List<String> getVintageItems(){
        return vintageItems;
    }

    public void setVintageItems(List<String> vintageItems){
        this.vintageItems = vintageItems;
    }

    public List<String> getSubRegionItems() {
        return subRegionItems;
    }

    public void setSubRegionItems(List<String> subRegionItems) {
        this.subRegionItems = subRegionItems;
    }
}
