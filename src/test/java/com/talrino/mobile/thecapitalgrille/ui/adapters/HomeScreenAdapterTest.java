/*
 * Tests build HomeScreenAdapter directly and check which tiles it lists and how it binds a row.
 * tiles passes a vip flag and two ints for lunch and dinner, keeping the other arguments fixed,
 * and collects getItem for every position. The second test binds a single holder to two positions
 * in turn to check that visibility set for one row does not carry over into the next.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.talrino.mobile.thecapitalgrille.R;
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
        // Reads every position the adapter reports, so the list matches exactly what the screen
        // would show.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void tilesFollowTheRestaurantHoursAndTheGuest() {
        // With lunch 3 and dinner 1 the dine card leads the tiles; with both at 3 it is gone. A
        // vip guest gets the wine locker first instead. For vip with both at 2 there are six
        // tiles, one more than the vip list with both at 3.
        assertEquals(Arrays.asList(HomeScreenItem.DINE_AND_LUNCH, HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(false, 3, 1));
        // lunch and dinner both over: no dine card
        assertEquals(Arrays.asList(HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(false, 3, 3));
        assertEquals(Arrays.asList(HomeScreenItem.WINE_LOCKER, HomeScreenItem.RESERVATIONS, HomeScreenItem.FOOD_AND_WINE_PAIRING,
                HomeScreenItem.SETTLE_CHECK_OR_GC, HomeScreenItem.WINE_VAULT), tiles(true, 3, 3));
        assertEquals(6, tiles(true, 2, 2).size());
    }

    @Test
    public void aRowThatShowedTheKeyHoldersLockerShowsDinnerAgain() {
        // a key holder (military guest) sees only the locker half of the wine locker row
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        HomeScreenAdapter adapter = new HomeScreenAdapter(context, false, null, 2, 2, true, 600);
        // The FrameLayout is just a parent for inflating the row; it is never shown.
        HomeScreenAdapter.ItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.dineContent.getVisibility());
        // the same row, recycled for the lunch and dinner row
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.lunchContent.getVisibility());
        assertEquals(View.VISIBLE, holder.dineContent.getVisibility());
    }
}
