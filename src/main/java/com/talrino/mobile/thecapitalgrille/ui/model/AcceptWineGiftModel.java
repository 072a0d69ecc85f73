/*
 * Serializable bean pairing a gift ID with an acceptance value kept as text; each getter returns
 * what its setter stored.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class AcceptWineGiftModel implements Serializable{
    private int giftID;
    private String isAccepted;

    public int getGiftID(){
        return giftID;
    }

    public void setGiftID(int giftID){
        this.giftID = giftID;
    }

    public String getIsAccepted(){
        return isAccepted;
    }

    public void setIsAccepted(String accepted){
        this.isAccepted = accepted;
    }
}
