/*
 * Comment bean used both ways: the text, first name and date can be read and written, while the
 * commenter, locker and locker wine ids are write-only and sent as given.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;

/**
 * One comment on a locker or a locker wine.
 */
public class Comment implements Serializable {
    private String comment;
    /**
     * The id fields are ints that default to 0 when never set, so an unset id cannot be told apart
     * from id 0.
     */
    private int commenterUserID;
    private int lockerID;
    private int lockerWineID;
    private String firstName;
    private String createDate;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommenterUserID(int commenterUserID) {
        this.commenterUserID = commenterUserID;
    }

    public void setLockerID(int lockerID) {
        this.lockerID = lockerID;
    }

    public void setLockerWineID(int lockerWineID) {
        this.lockerWineID = lockerWineID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
