/*
 * Groups three per-user lists: liked moment ids, reported moment ids and the user's own moments.
 * Each setter keeps the given list reference and each getter returns it as is, so all three are
 * null until set and stay shared with the caller.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;

import java.io.Serializable;
import java.util.List;

public class WineMomentUserInfoModel implements Serializable {
    /**
     * Ids are plain strings; duplicates are neither filtered nor rejected here.
     */
    private List<String> likedMomentId;
    private List<String> reportedMomentId;

    public List<String> getLikedMomentId() {
        return likedMomentId;
    }

    public void setLikedMomentId(List<String> likedMomentId) {
        this.likedMomentId = likedMomentId;
    }

    public List<String> getReportedMomentId() {
        return reportedMomentId;
    }

    public void setReportedMomentId(List<String> reportedMomentId) {
        this.reportedMomentId = reportedMomentId;
    }

    private List<MyWineMomentModel> myWineMoments;

    public List<MyWineMomentModel> getMyWineMoments() {
        return myWineMoments;
    }

    public void setMyWineMoments(List<MyWineMomentModel> myWineMoments) {
        this.myWineMoments = myWineMoments;
    }
}
