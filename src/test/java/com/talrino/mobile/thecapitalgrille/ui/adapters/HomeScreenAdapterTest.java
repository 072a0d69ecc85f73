package com.talrino.mobile.thecapitalgrille.ui.adapters;

import static org.junit.Assert.assertEquals;

import com.talrino.mobile.thecapitalgrille.ui.enums.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which tiles the home screen shows: the dine card while lunch or dinner is still ahead, the wine locker for VIPs. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenAdapterTest {

    private static List<Object> tiles(boolean vip, int lunch, int dinner) {
        HomeScreenAdapter adapter = new HomeScreenAdapter(RuntimeEnvironment.getApplication(), vip, null, lunch, dinner, false, 600);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void tilesFollowTheRestaurantHoursAndTheGuest() {
        assertEquals(Arrays.asList(HomeScreenItem.DINE_AND_LUNCH, HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(false, 3, 1));
        // lunch and dinner both over: no dine card
        assertEquals(Arrays.asList(HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(false, 3, 3));
        assertEquals(Arrays.asList(HomeScreenItem.WINE_LOCKER, HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(true, 3, 3));
        assertEquals(6, tiles(true, 2, 2).size());
    }
}
