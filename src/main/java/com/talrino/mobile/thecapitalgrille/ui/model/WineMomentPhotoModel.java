/*
 * Holds one wine-moment photo as plain mutable fields: two strings naming it, two bitmaps and a
 * type string, each set and read on its own with no checks or defaults, so every field stays null
 * until a caller sets it.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import android.graphics.Bitmap;

/**
 * A photo picked for a wine moment: the bitmap taken, its compressed copy for upload, and the
 * url once uploaded. Holds bitmaps, so it is kept in memory only (not Serializable).
 */
public class WineMomentPhotoModel {
    private String photoUrl;
    private String photoName;
    /**
     * The bitmap fields keep the caller's object itself, not a copy, so any change made to that
     * bitmap elsewhere is seen here too.
     */
    private Bitmap photoTaken;
    private Bitmap photoCompressed;
    private String type;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public Bitmap getPhotoTaken() {
        return photoTaken;
    }

    public void setPhotoTaken(Bitmap photoTaken) {
        this.photoTaken = photoTaken;
    }

    public Bitmap getPhotoCompressed() {
        return photoCompressed;
    }

    public void setPhotoCompressed(Bitmap photoCompressed) {
        this.photoCompressed = photoCompressed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
