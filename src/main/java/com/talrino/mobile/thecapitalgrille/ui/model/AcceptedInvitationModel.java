/*
 * Serializable bean carrying an acceptance value together with a locker ID, the locker owner's ID
 * and an external account ID; each setter overwrites one field and its getter returns it
 * unchanged.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

public class AcceptedInvitationModel implements Serializable{
    /**
     * Text, not a boolean, and null until setIsAccepted is called.
     */
    private String isAccepted;
    private int lockerID;
    private int lockerOwnerID;
    private String userExternalAccountID;

    public String getIsAccepted(){
        return isAccepted;
    }

    public void setIsAccepted(String accepted){
        isAccepted = accepted;
    }

    public int getLockerID(){
        return lockerID;
    }

    public void setLockerID(int lockerID){
        this.lockerID = lockerID;
    }

    public int getLockerOwnerID(){
        return lockerOwnerID;
    }

    public void setLockerOwnerID(int lockerOwnerID){
        this.lockerOwnerID = lockerOwnerID;
    }

    public String getUserExternalAccountID(){
        return userExternalAccountID;
    }

    public void setUserExternalAccountID(String userExternalAccountID){
        this.userExternalAccountID = userExternalAccountID;
    }
}
