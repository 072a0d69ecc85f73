/*
 * Adds a locker ID, a locker wine ID and an author ID to whatever BaseItemChangesModel carries,
 * and declares Serializable.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class CommentItemChanges extends BaseItemChangesModel implements Serializable{
    /**
     * All three IDs default to 0 until set.
     */
    private int lockerID;
    private int lockerWineID;
    private int authorID;

    public int getLockerID() {
        return lockerID;
    }

    public void setLockerID(int lockerID) {
        this.lockerID = lockerID;
    }

    public int getLockerWineID(){
        return lockerWineID;
    }

    public void setLockerWineID(int lockerWineID){
        this.lockerWineID = lockerWineID;
    }

    public int getAuthorID(){
        return authorID;
    }

    public void setAuthorID(int authorID){
        this.authorID = authorID;
    }

}
