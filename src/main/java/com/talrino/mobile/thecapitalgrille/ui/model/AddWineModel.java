/*
 * Plain bean for the outcome of adding a wine: a locker ID, an add status, an in-restaurant value,
 * a count, a venue wine ID, a visibility value and a field named nothing.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

public class AddWineModel{
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors; unlike most models here the class does not implement Serializable.
     */
    int lockerID;
    String addStatus;
    int inRestaurant;
    int count;
    String nothing;
    String venueWineID;
    String visibility;

    public int getLockerID(){
        return lockerID;
    }

    public void setLockerID(int lockerID){
        this.lockerID = lockerID;
    }

    public String getAddStatus(){
        return addStatus;
    }

    public void setAddStatus(String addStatus){
        this.addStatus = addStatus;
    }

    public int getInRestaurant(){
        return inRestaurant;
    }

    public void setInRestaurant(int inRestaurant){
        this.inRestaurant = inRestaurant;
    }

    public int getCount(){
        return count;
    }

    public void setCount(int count){
        this.count = count;
    }

    public String getNothing(){
        return nothing;
    }

    public void setNothing(String nothing){
        this.nothing = nothing;
    }

    public String getVenueWineID(){
        return venueWineID;
    }

    public void setVenueWineID(String venueWineID){
        this.venueWineID = venueWineID;
    }

    public String getVisibility(){
        return visibility;
    }

    public void setVisibility(String visibility){
        this.visibility = visibility;
    }
}
