/*
 * Checks how the wine locker screens display lockers and handle picks, under Robolectric, with one
 * plain Activity as the context for every inflated row. Lockers and the restaurant are built from
 * single-quoted JSON, which Gson's lenient reader accepts, and bottles come from the bottle
 * helper. Each test hands its data to one screen piece (the locker list builder, the gift review,
 * the gift chooser adapter, the locker list adapter or the locker chooser dialog) and reads back
 * the text, visibility or drawables of the views it inflated. The gift chooser test must run its
 * taps in a fixed order, because each tap's return value is the allowance passed to the next.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.google.gson.reflect.TypeToken;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerChooseGiftAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.fragments.DialogMyLocker;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListMappingAdapterModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Locker rows (bottle counts, owner and keyholder rows), the gift review grouping and the gift quantity allowance. */
@RunWith(RobolectricTestRunner.class)
public class WineLockerRulesTest {

    /**
     * JUnit makes a new instance, and so a new activity, for each test method; the activity only
     * supplies the context that rows are inflated with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every bottle gets vintage 2018 and the name "Wine " plus its venue wine id, so rows read
     * e.g. "Wine 9001 2018"; the date may be null where grouping is not checked.
     */
    private static LockerWines bottle(int lockerWineId, int venueWineId, String date) {
        LockerWines w = new LockerWines();
        w.setLockerWineID(lockerWineId);
        w.setVenueWineID(venueWineId);
        w.setCreateDate(date);
        w.setName("Wine " + venueWineId);
        w.setVintage("2018");
        w.setVarietalName("Merlot");
        return w;
    }

    /**
     * Throws ClassCastException if the view under that id is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lockerRowsCountAvailableBottlesAndShowGiftsToThePrimaryOwnerOnly() {
        // User 7 is the primary owner of Cellar A but only a secondary owner of Cellar B, and both
        // lockers carry gift notifications.
        List<WineLockerListModel> lockers = new com.google.gson.Gson().fromJson("["
                + "{'lockerID':1,'name':'Cellar A','visibility':'PRIVATE','wineCount':5,'pendingWineCount':2,"
                + "'lockerOwners':[{'userID':7,'lockerOwnerType':'Primary'}],'giftNotifications':[{'giftID':1},{'giftID':2}],'giftThankYou':[]},"
                + "{'lockerID':2,'name':'Cellar B','visibility':'PUBLIC','wineCount':1,'pendingWineCount':0,"
                + "'lockerOwners':[{'userID':9,'lockerOwnerType':'Primary'},{'userID':7,'lockerOwnerType':'Secondary'}],"
                + "'giftNotifications':[{'giftID':3}]}]", new TypeToken<List<WineLockerListModel>>() { }.getType());
        RestaurantDetail restaurant = CommonUtils.convertJsonToClass("{'name':'Uptown','phoneNumber':'2025550101',"
                + "'address':{'lineOne':'1 Main St','city':'Springfield','state':'IL','zipCode':'62701'}}", RestaurantDetail.class);
        // Each callback records the row index it was given, so the final assertion checks which
        // callback fired and for which row.
        final List<String> taps = new ArrayList<>();
        WineLockerListUtil.ItemClickedListener listener = new WineLockerListUtil.ItemClickedListener() {
            public void onThanksNotificationClicked(int i) { taps.add("thanks " + i); }
            public void onArrowWineLockerClicked(int i) { taps.add("locker " + i); }
            public void onGiftNotificationClicked(int i) { taps.add("gift " + i); }
            public void onPhoneNumberClicked(int i) { taps.add("phone " + i); }
        };
        LinearLayout list = new LinearLayout(activity);

        // The constructor alone inflates one row per locker into list; the "7" is matched against
        // each locker's owner userIDs to tell owner from keyholder.
        new WineLockerListUtil(activity, listener, "7", lockers, restaurant, list);

        View owner = list.getChildAt(0);
        View keyholder = list.getChildAt(1);
        assertEquals(2, list.getChildCount());
        assertEquals("CELLAR A", text(owner, R.id.locker_name));
        // Available bottles are wineCount minus pendingWineCount, 5 - 2 = 3 with the plural;
        // Cellar B's 1 - 0 gives the singular "1 bottle".
        assertEquals("3 bottles available", text(owner, R.id.wine_stock));
        assertEquals(activity.getString(R.string.wine_pending, "2"), text(owner, R.id.pending_wine));
        // The gift badge shows on the primary owner's row, while the thank-you badge stays hidden
        // because giftThankYou is empty.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.notifaction_wine_locker).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.thanks_notifaction_wine_locker).getVisibility());
        assertEquals("1 Main St, Springfield, IL 62701", text(owner, R.id.address_wine_locker));
        // A keyholder's locker keeps its name's case and gains a suffix, where the owner's name is
        // upper-cased.
        assertEquals("Cellar B (Keyholder)", text(keyholder, R.id.locker_name));
        assertEquals("1 bottle available", text(keyholder, R.id.wine_stock));
        assertEquals("", text(keyholder, R.id.pending_wine));
        // Cellar B has a gift notification too, yet the keyholder's row hides the badge.
        assertEquals(View.GONE, keyholder.findViewById(R.id.notifaction_wine_locker).getVisibility());

        owner.findViewById(R.id.wine_gift_notification).performClick();
        keyholder.findViewById(R.id.wine_locker_item).performClick();
        assertEquals(Arrays.asList("gift 0", "locker 1"), taps);
    }

    @Test
    public void giftReviewGroupsBottlesOfOneWineBoughtOnTheSameDay() {
        LinearLayout rows = new LinearLayout(activity);
        WineLockerGiftInfoUtils review = new WineLockerGiftInfoUtils(activity, rows);
        // Bottles 1 and 3 are wine 9001 on 2024-01-15 at different hours; bottle 4 is the same
        // wine on another day, and bottle 2 is another wine on the same day.
        review.appendData(Arrays.asList(bottle(1, 9001, "2024-01-15T10:00:00Z"), bottle(2, 9002, "2024-01-15T10:00:00Z"),
                bottle(3, 9001, "2024-01-15T12:30:00Z"), bottle(4, 9001, "2024-03-01T10:00:00Z")));

        // createUI builds the rows from the data appended so far, so it has to come after
        // appendData.
        review.createUI();

        // Expected rows in order of first appearance: 9001 on Jan 15 (bottles 1 and 3, count 2),
        // 9002 (count 1), then 9001 on Mar 1 (count 1).
        assertEquals(3, rows.getChildCount());
        assertEquals("Wine 9001 2018", text(rows.getChildAt(0), R.id.wine_gift_name));
        assertEquals("2", text(rows.getChildAt(0), R.id.wine_count_review_gift));
        assertEquals("Wine 9002 2018", text(rows.getChildAt(1), R.id.wine_gift_name));
        assertEquals("1", text(rows.getChildAt(1), R.id.wine_count_review_gift));
        assertEquals("1", text(rows.getChildAt(2), R.id.wine_count_review_gift));
    }

    @Test
    public void pickedBottlesStayWithinTheGiftQuantityAndATapPastItClearsTheRow() {
        WineLockerListMappingAdapterModel first = new WineLockerListMappingAdapterModel();
        first.setWineName("Wine 9001");
        first.setLockerWines(Arrays.asList(bottle(1, 9001, null), bottle(2, 9001, null), bottle(3, 9001, null)));
        WineLockerListMappingAdapterModel second = new WineLockerListMappingAdapterModel();
        second.setWineName("Wine 9002");
        second.setLockerWines(Arrays.asList(bottle(4, 9002, null)));
        WineLockerChooseGiftAdapter adapter = new WineLockerChooseGiftAdapter(activity, Arrays.asList(first, second));
        LinearLayout parent = new LinearLayout(activity);
        // Both rows are inflated before the first tap.
        adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);

        // a gift of 2 bottles: two taps on the first wine use the allowance up
        assertEquals(1, adapter.setSelectedPos(0, 2));
        // The second argument is the allowance still left and the return value is what remains
        // after the tap: 2 becomes 1, then 1 becomes 0.
        assertEquals(0, adapter.setSelectedPos(0, 1));
        // Two bottles are now picked: bottles 1 and 2 of the first wine, in tap order.
        assertEquals(2, adapter.getWineCountAvailable());
        assertEquals(2, adapter.getSelectedData().get(1).getLockerWineID());
        // with nothing left, the second wine takes no bottle and a further tap on the first gives its two back
        assertEquals(0, adapter.setSelectedPos(1, 0));
        // The second wine's tap with 0 left returned 0 and picked nothing; tapping the first wine
        // again at 0 clears its row and returns its two bottles, so the picks and the count both
        // drop to 0.
        assertEquals(2, adapter.setSelectedPos(0, 0));
        assertEquals(0, adapter.getWineCountAvailable());
        assertEquals(0, adapter.getSelectedData().size());
    }

    /** A public and a private locker, as the backend lists them. */
    private static List<WineLockerListModel> twoLockers() {
        // Only id, name and visibility are set: Cellar A is public, Cellar B private.
        return new com.google.gson.Gson().fromJson("[{'lockerID':1,'name':'Cellar A','visibility':'PUBLIC'},"
                + "{'lockerID':2,'name':'Cellar B','visibility':'PRIVATE'}]", new TypeToken<List<WineLockerListModel>>() { }.getType());
    }

    private static RestaurantDetail uptown() {
        return CommonUtils.convertJsonToClass("{'name':'Uptown','phoneNumber':'2025550101',"
                + "'address':{'lineOne':'1 Main St','city':'Springfield','state':'IL','zipCode':'62701'}}", RestaurantDetail.class);
    }

    /** A row shown for a public locker and then reused for a private one shows the private locker's lock. */
    @Test
    public void aReusedLockerRowShowsAPrivateLockerLocked() {
        // The adapter takes the restaurant, and appendData gives it the two lockers at positions 0
        // and 1.
        WineLockerListAdapter adapter = new WineLockerListAdapter(activity, uptown());
        adapter.appendData(twoLockers(), false);
        LinearLayout parent = new LinearLayout(activity);

        // The row made for the public locker at position 0 is passed back as the convert view for
        // position 1, so the adapter has to set the lock image again instead of keeping what the
        // public row showed.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);

        ImageView lock = row.findViewById(R.id.lock_image);
        // Robolectric's drawable shadow reports which resource the image was loaded from.
        assertEquals(R.drawable.locker, org.robolectric.Shadows.shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    /** The locker chooser still lists the lockers when its screen is made anew (a rotation). */
    @Test
    public void lockerChooserKeepsItsLockersWhenTheScreenIsRecreated() {
        // A FragmentActivity is used because the dialog is shown through its support fragment
        // manager.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogMyLocker dialog = DialogMyLocker.newInstance();
        // The lockers, the index 0 and the restaurant go to this first instance only, before it is
        // shown.
        dialog.setData(twoLockers(), 0, uptown());
        dialog.show(screen.get().getSupportFragmentManager(), "CHOOSE_LOCKER_DIALOG");
        // Idling the main looper lets the show transaction commit and the dialog build its view.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        // recreate tears the activity down and builds it again, as a rotation does; the fragment
        // manager then restores the dialog as a new instance under the same tag.
        screen.recreate();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        DialogMyLocker shown = (DialogMyLocker) screen.get().getSupportFragmentManager().findFragmentByTag("CHOOSE_LOCKER_DIALOG");
        // Two listed lockers show that the restored dialog got its data back without setData being
        // called on it.
        ListView rows = shown.getView().findViewById(R.id.list_locker_details);
        assertEquals(2, rows.getAdapter().getCount());
    }
}
