/*
 * Wraps one list of wine moment feed entries for serialization; the list is stored and returned by
 * reference and is null until set.
 */
package com.talrino.mobile.thecapitalgrille.ui.model;

import java.io.Serializable;
import java.util.List;

public class WineMomentWineFeedsModel implements Serializable {
    List<WineMomentFeedsModel> wineMomentFeeds;

    public List<WineMomentFeedsModel> getWineMomentFeeds() {
        return wineMomentFeeds;
    }

    public void setWineMomentFeeds(List<WineMomentFeedsModel> wineMomentFeeds) {
        this.wineMomentFeeds = wineMomentFeeds;
    }
}
