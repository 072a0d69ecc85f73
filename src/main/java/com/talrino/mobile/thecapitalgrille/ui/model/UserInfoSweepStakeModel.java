/*
 * Pairs a user id with a SweepStakesModel, both set by the caller. The model is held by reference,
 * and nothing is read back here.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import com.dorvavio.droid.talrino.ui.model.SweepStakesModel;

import java.io.Serializable;

/**
 * The user part of a sweepstakes submission.
 */
public class UserInfoSweepStakeModel implements Serializable {
    private String userId;
    private SweepStakesModel sweepStakes;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSweepStakes(SweepStakesModel sweepStakes) {
        this.sweepStakes = sweepStakes;
    }
}
