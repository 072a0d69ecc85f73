/*
 * Tests how setWineListView sorts a locker's bottles into the lists under PENDING, CONFIRMED and
 * RESERVED, by their add status and by the locker's reserved gifts. A reserved gift that names a
 * venue wine claims the Confirmed bottle of that wine with the earliest create date and marks it
 * reserved. A bottle of any other status, such as "Consumed", lands in none of the three lists.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** How a locker's bottles are split into pending, confirmed and gift-reserved ones. */
@RunWith(RobolectricTestRunner.class)
public class WineLockerWinesUtilsTest {

    /**
     * The status string is set exactly as the split compares it: "Confirmed", "Pending" or another
     * value.
     */
    private static LockerWines bottle(int lockerWineId, int venueWineId, String status, String date) {
        LockerWines w = new LockerWines();
        w.setLockerWineID(lockerWineId);
        w.setVenueWineID(venueWineId);
        w.setAddStatus(status);
        w.setCreateDate(date);
        w.setName("Wine " + venueWineId);
        w.setVintage("2018");
        return w;
    }

    @Test
    public void reservedGiftTakesTheOldestConfirmedBottleOfThatWine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WineLockerWinesUtils utils = new WineLockerWinesUtils(activity, new LinearLayout(activity));
        ViewGiftNotification gift = new ViewGiftNotification();
        // The gift names venue wine 9001 once, so exactly one bottle of that wine is reserved.
        gift.setVenueWineIDs(Collections.singletonList(9001));
        WineLockerListModel locker = new WineLockerListModel();
        locker.setGiftReserved(Collections.singletonList(gift));
        List<LockerWines> wines = Arrays.asList(
                bottle(1, 9001, "Confirmed", "2024-03-01T10:00:00Z"),
                bottle(2, 9001, "Confirmed", "2024-01-01T10:00:00Z"),
                bottle(3, 9002, "Pending", "2024-02-01T10:00:00Z"),
                bottle(4, 9003, "Consumed", "2024-02-01T10:00:00Z"));

        // Bottles 1 and 2 are both Confirmed 9001. Bottle 2 has the earlier create date, so it is
        // reserved and bottle 1 stays confirmed. Bottle 3 is pending and bottle 4 is counted
        // nowhere, which gives 1 + 1 + 1 from the four bottles.
        HashMap<String, List<LockerWines>> split = utils.setWineListView(wines, locker, true);

        assertEquals(1, split.get(WineLockerWinesUtils.PENDING).size());
        assertEquals(1, split.get(WineLockerWinesUtils.CONFIRMED).size());
        assertEquals(1, split.get(WineLockerWinesUtils.CONFIRMED).get(0).getLockerWineID());
        List<LockerWines> reserved = split.get(WineLockerWinesUtils.RESERVED);
        assertEquals(1, reserved.size());
        assertEquals(2, reserved.get(0).getLockerWineID());
        assertTrue(reserved.get(0).isReserved());
    }

    @Test
    public void withoutReservedGiftsEveryConfirmedBottleStaysAvailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WineLockerWinesUtils utils = new WineLockerWinesUtils(activity, new LinearLayout(activity));
        List<LockerWines> wines = Arrays.asList(
                bottle(1, 9001, "Confirmed", "2024-03-01T10:00:00Z"),
                bottle(2, 9001, "Confirmed", "2024-01-01T10:00:00Z"));

        // The locker has no reserved gifts set at all, yet the RESERVED entry is still an empty
        // list rather than null, so a caller can read it without a null check.
        HashMap<String, List<LockerWines>> split = utils.setWineListView(wines, new WineLockerListModel(), true);

        assertEquals(2, split.get(WineLockerWinesUtils.CONFIRMED).size());
        assertTrue(split.get(WineLockerWinesUtils.RESERVED).isEmpty());
    }
}
