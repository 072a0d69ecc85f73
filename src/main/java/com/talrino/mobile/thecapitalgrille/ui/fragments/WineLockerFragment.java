/*
 * Hosts a two-tab wine locker screen: tab 0 is the user's own lockers (the shared
 * WineLockerItemFragment) and tab 1 is the public browse list. It acts as the listener for both
 * child fragments and turns their clicks into Bundles passed to sendNavigationData with a
 * FragmentNavigation target. The selected tab is saved to PreferenceManager on every page change
 * and restored in onResume, except on the first resume after onActivityResult. The location header
 * is read from the preferred-restaurant JSON in preferences. Showing a name also refreshes the
 * item fragment and the host activity's drawer.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerTabsPagerAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerId;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomDialog;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WineLockerFragment extends CustomFragment
        implements WineLockerItemFragment.WineLockerItemClickedListener,
        WineLockerPublicFragment.WineLockerPublicClickedListener,
        WineLockerItemFragment.NotificationCountListener, View.OnClickListener {

    /**
     * Created with the field so that one instance is tab page 0, the source of cached locker data
     * for public-locker navigation, the receiver of forwarded login results, and the target of
     * refresh calls.
     */
    private WineLockerItemFragment wineLockerItemFragment = new WineLockerItemFragment();

    private ViewPager viewPager;
    private TabLayout mSlidingTabLayout;
    private List<TextView> tabViews;

    private WineLockerTabsPagerAdapter mAdapter;
    private TextView mLocation;
    private TextView notificationCount;
    private RestaurantDetail location;
    /**
     * Set by onActivityResult and cleared by the next onResume, so only that one resume skips
     * restoring the saved tab.
     */
    private boolean isFromActivityResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles pair with the fragment list by index, so the string array's order must match
        // getAllFragments.
        String[] wineLockerTitles = getResources().getStringArray(R.array.wine_locker_title_tab);
        List<String> titles = new ArrayList<>();
        Collections.addAll(titles, wineLockerTitles);
        mAdapter = new WineLockerTabsPagerAdapter(getChildFragmentManager(), getAllFragments(),
                titles);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.wine_locker_pager);
        mSlidingTabLayout = view.findViewById(R.id.tabs);
        mLocation = view.findViewById(R.id.location);
        TextView changeLocationBtn = view.findViewById(R.id.change_location_btn);
        changeLocationBtn.setOnClickListener(this);
        changeLocationBtn.setContentDescription(getActivity().getResources()
                .getString(R.string.talk_wine_location_));
        ImageView changeLocationArrow = view.findViewById(R.id.change_location_arrow);
        changeLocationArrow.setOnClickListener(this);
        setLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager.setAdapter(mAdapter);
        // With two pages, a limit of 1 keeps the page that is not shown alive as well.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The saved index is read back in onResume to reselect this tab.
                PreferenceManager.SELECTED_WINE_LOCKER_TAB.setIntegerValue(getActivity(), position);
                // Hides the keyboard 200 ms after the page change, posted to the looper of the
                // thread that builds this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.hideSoftKeyboard(getActivity());
                    }
                }, 200);
                // Relies on tabViews, which setCustomTabText builds at the end of this method.
                setCustomTabColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Creates the tabs from the adapter's page titles; it must run before setCustomTabText,
        // which reads those tab texts.
        mSlidingTabLayout.setupWithViewPager(viewPager);
        setCustomTabText(mSlidingTabLayout);
    }

    /**
     * List order fixes tab indices: 0 is the item fragment and 1 is the public fragment; the
     * notification badge and setRequestCodeMyWine both assume the item fragment is at 0.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> list = new ArrayList<>();
        wineLockerItemFragment.setParentFragment(this);
        wineLockerItemFragment.setNotificationCountListener(this);
        WineLockerPublicFragment publicFragment = new WineLockerPublicFragment();
        publicFragment.setParentFragment(this);
        list.add(wineLockerItemFragment);
        list.add(publicFragment);
        return list;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_locker_header_title;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onWineLockerDetailItemClicked(int wineLockerId, String token,
                                              boolean isOwner) {
        // The detail screens receive the locker id, the token and the current restaurant; isOwner
        // picks the owner screen over the keyholder screen.
        Bundle bundle = new Bundle();
        bundle.putInt("lockerIdSelected", wineLockerId);
        bundle.putString("token", token);
        bundle.putSerializable("restaurantDetails", location);
        if (isOwner) {
            sendNavigationData(FragmentNavigation.WINE_LOCKER_OWNER, bundle);
        } else {
            sendNavigationData(FragmentNavigation.WINE_LOCKER_DETAILS_KEYHOLDER, bundle);
        }
    }

    @Override
    public void onWineGiftClicked(List<ViewGiftNotification> notificationList) {
        // Null or empty lists do nothing; otherwise the first entry goes in as the notification to
        // show, alongside the full list.
        if (null != notificationList && !notificationList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("wineGiftNotification",
                    notificationList.get(0));
            bundle.putSerializable("wineGiftList",
                    (Serializable) notificationList);
            // The flag is true only for a single notification, e.g. a list of 3 stores false.
            if (notificationList.size() == 1) {
                PreferenceManager.IS_GIFT_NOTIFICATION.setBooleanValue(getActivity(), true);
            } else {
                PreferenceManager.IS_GIFT_NOTIFICATION.setBooleanValue(getActivity(), false);
            }
            sendNavigationData(FragmentNavigation.WINE_GIFT_NOTIFICATION, bundle);
        }
    }

    @Override
    public void onWineGiftThankYouClicked(List<ViewGiftNotification> notificationList) {
        // Same as onWineGiftClicked, but uses the thank-you key, flag and destination.
        if (null != notificationList && !notificationList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("wineGiftThankYou",
                    notificationList.get(0));
            bundle.putSerializable("wineGiftList",
                    (Serializable) notificationList);
            if (notificationList.size() == 1) {
                PreferenceManager.IS_GIFT_THANK_YOU.setBooleanValue(getActivity(), true);
            } else {
                PreferenceManager.IS_GIFT_THANK_YOU.setBooleanValue(getActivity(), false);
            }
            sendNavigationData(FragmentNavigation.WINE_LOCKER_GIFT_THANK_YOU, bundle);
        }
    }

    @Override
    public void onWineLockerPublicItemClicked(WineLockerListModel model) {
        // Calling equalsIgnoreCase on the literal makes a null visibility count as neither public
        // nor private.
        boolean isPublic = "public".equalsIgnoreCase(model.getVisibility());
        boolean isOwnWineLocker = "private".equalsIgnoreCase(model.getVisibility()) &&
                isLockerOwner(model);
        // A private locker owned by the signed-in user opens like a public one; any other case,
        // such as another user's private locker or an unknown visibility, shows the private-locker
        // dialog.
        if (isPublic || isOwnWineLocker) {
            setNavigationToWineLockerPublicFragment(model, isOwnWineLocker);
        } else {
            showPrivateLockerDialog();
        }
    }

    /**
     * Derives the user's locker type and visibility from the item fragment's cached lists. Any
     * Primary ownership gives "Primary" with the first public primary locker's visibility, or the
     * last primary one if none is public. Secondary ownership alone gives "Secondary" with the
     * visibility of the matched locker.
     */
    private void setNavigationToWineLockerPublicFragment(WineLockerListModel selectedPublicLocker,
                                                         boolean isOwnWineLocker) {
        Bundle bundle = new Bundle();
        LockerId listData = wineLockerItemFragment.getMyWineLockerData();
        boolean hasWineLocker = wineLockerItemFragment.isHasWineLockers();
        String ownerProfileID = wineLockerItemFragment.getOwnerID();
        List<WineLockerListModel> lockerModelList = wineLockerItemFragment.getLockerListData();
        List<WineLockerListModel> primaryLockerList = new ArrayList<>();
        String lockerType = "";
        String visibilityText = "";
        // Scans every cached locker and every owner entry, matching the owner id from the item
        // fragment; a null owner list skips that locker.
        if (null != lockerModelList && !lockerModelList.isEmpty()) {
            for (int index = 0; index < lockerModelList.size(); index++) {
                List<LockerOwnersModel> lockerOwnersModels =
                        lockerModelList.get(index).getLockerOwners();
                if (null != lockerOwnersModels) {
                    for (int subIndex = 0; subIndex < lockerOwnersModels.size(); subIndex++) {
                        // The numeric user id is compared as text, ignoring case; a null
                        // ownerProfileID never matches.
                        String ownerID = String.valueOf(lockerOwnersModels.get(subIndex).getUserID());
                        if (ownerID.equalsIgnoreCase(ownerProfileID)) {
                            if ("Primary".equalsIgnoreCase(
                                    lockerOwnersModels.get(subIndex).getLockerOwnerType())) {
                                primaryLockerList.add(lockerModelList.get(index));
                            } else {
                                // Each non-primary match overwrites the previous one, so the last
                                // matching secondary locker's visibility is kept unless a primary
                                // match replaces it below.
                                lockerType = "Secondary";
                                visibilityText = lockerModelList.get(index).getVisibility();
                            }
                        }
                    }
                }
            }
            if (!primaryLockerList.isEmpty()) {
                for (int counter = 0; counter < primaryLockerList.size(); counter++) {
                    visibilityText = primaryLockerList.get(counter).getVisibility();
                    lockerType = "Primary";
                    if ("Public".equalsIgnoreCase(visibilityText)) {
                        break;
                    }
                }
            }
        }
        // With no ownership match, lockerType stays empty and both type and visibility keys are
        // left out of the Bundle.
        if (!"".equalsIgnoreCase(lockerType)) {
            bundle.putString("wineLockerType", lockerType);
            bundle.putString("wineLockerVisibility", visibilityText);
        }
        bundle.putBoolean("isOwnLocker", isOwnWineLocker);
        bundle.putBoolean("hasWineLockers", hasWineLocker);
        bundle.putSerializable("winePublicDetails", selectedPublicLocker);
        bundle.putSerializable("listLockerID", listData);
        sendNavigationData(FragmentNavigation.WINE_LOCKER_PUBLIC, bundle);
    }

    /**
     * True when the signed-in single sign-on user's id equals any owner's id of the given locker;
     * with no signed-in user it returns false. The locker's owner list must be non-null.
     */
    private boolean isLockerOwner(WineLockerListModel selectedPublicLocker) {
        boolean lockerOwner = false;
        SingleSignOnModel aemSignOnModel = CommonUtils.getUserSingleSignOn(getActivity());
        if (null != aemSignOnModel) {
            String ownerUserID = String.valueOf(aemSignOnModel.getUserID());
            for (int index = 0; index < selectedPublicLocker.getLockerOwners().size(); index++) {
                // Concatenating with "" gives the same text as String.valueOf, matching the form
                // of ownerUserID.
                String userID = "" + selectedPublicLocker.getLockerOwners().get(index).getUserID();
                if (userID.equalsIgnoreCase(ownerUserID)) {
                    lockerOwner = true;
                    break;
                }
            }
        }
        return lockerOwner;
    }

    /**
     * On Resume perform the tab click as per position set on preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        TalrinoAnalyticUtils.setStateAnalytic("Wine Locker");
        // Read before the skip check, though it is used only when the tab is restored.
        int wlTabIndex = PreferenceManager.SELECTED_WINE_LOCKER_TAB.getIntegerValue(getActivity());
        boolean skipTabRestore = isFromActivityResult;
        // Cleared right after being read, so a later resume restores the tab again.
        isFromActivityResult = false;
        if (!skipTabRestore) {
            FragmentActivity activity = getActivity();
            // Tab restore and showing the back button happen only when the host is
            // WineLockerActivity.
            if (activity instanceof WineLockerActivity) {
                ((WineLockerActivity) activity).hideBackButton(false);
                viewPager.setCurrentItem(wlTabIndex);
                // Selects the tab explicitly as well, so the TabLayout matches the pager's current
                // page.
                mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every request code, including 1 from goToLocationFinder, so the coming onResume
        // keeps the current tab instead of the saved one.
        isFromActivityResult = true;
        switch (requestCode) {
            // Results for REQUEST_LOGIN are forwarded to the item fragment only on RESULT_OK.
            case WineLockerItemFragment.REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    wineLockerItemFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // On RESULT_OK, request code 1001 switches to the first tab after a delay; other
            // result codes leave the tab unchanged.
            case 1001:
                setRequestCodeMyWine(resultCode);
                break;
            default:
                break;
        }
    }

    private void setRequestCodeMyWine(final int resultCode) {
        // The null check covers a result that arrives before onViewCreated has bound the pager.
        if (resultCode == Activity.RESULT_OK && null != viewPager) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms later on the Handler's looper; index 0 is the user's own-locker
                    // tab.
                    viewPager.setCurrentItem(0);
                    mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
                }
            }, 200);
        }
    }

    /**
     * Method to the set custom tab text and to display the notification number.
     */
    private void setCustomTabText(final TabLayout mTabs) {
        // Builds tabViews in tab-index order, so setCustomTabColor can match an index to its title
        // view.
        tabViews = new ArrayList<>();
        for (int index = 0; index < mTabs.getTabCount(); index++) {
            String tabTitle = mTabs.getTabAt(index).getText().toString();
            LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.custom_tab_wine_locker, null);
            TextView tabTitleView = viewGroup.findViewById(R.id.tab);
            tabTitleView.setText(tabTitle.toUpperCase());
            // Compares the uppercased title, so the browse tab's title must read "Browse Lockers"
            // in any case to get the extra spoken hint.
            if (tabTitleView.getText().equals("BROWSE LOCKERS")) {
                tabTitleView.setContentDescription(tabTitle + ", " + "Double tap to browse other's wine locker");
            }
            // Tabs other than 0 start in the unselected colour; tab 0 keeps its layout colour, and
            // only its layout's badge view is kept for notification counts.
            if (index != 0) {
                tabTitleView.setTextColor(getResources().
                        getColor(R.color.tcg_indicator_unselected));
            } else {
                notificationCount = viewGroup.findViewById(R.id.notification_number);
            }
            tabViews.add(tabTitleView);
            mTabs.getTabAt(index).setCustomView(viewGroup);
        }
    }

    /**
     * Method to set the tab color on tab selected.
     */
    private void setCustomTabColor(int currentSelectedTab) {
        // The selected tab turns tcg_brown_soft and all others turn the unselected colour.
        for (int index = 0; index < tabViews.size(); index++) {
            if (currentSelectedTab == index) {
                tabViews.get(index).setTextColor(getResources().getColor(R.color.tcg_brown_soft));
            } else {
                tabViews.get(index).setTextColor(getResources().
                        getColor(R.color.tcg_indicator_unselected));
            }
        }
    }

    private void showPrivateLockerDialog() {

        // Every button and back press only dismisses the dialog; it has no other effect.
        final CustomDialog dialog = new CustomDialog();
        dialog.setMessage(getActivity().getResources().getString(R.string.private_locker_alert));
        dialog.setPositiveButtonText("OK");

        String alertTitle = getActivity().getResources().
                getString(R.string.private_locker_alert_title);
        dialog.setTitle(alertTitle);

        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isPositiveButtonClicked) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "PRIVATE_LOCKER");
    }

    @Override
    public void onGetNotificationCount(int count) {
        // The badge view is null until setCustomTabText has run, and calls before that are
        // ignored.
        if (notificationCount != null) {
            // Counts above 99 are shown as 99, e.g. 150 shows "99" and 42 shows "42"; the badge is
            // then set to GONE.
            if (count > 99) {
                notificationCount.setText(String.valueOf(99));
            } else {
                notificationCount.setText(String.valueOf(count));
            }
            notificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Method to the set Location text view string from the selected restaurant.
     */
    private void setWLRestaurantNameDisplay() {
        // Nothing is shown or refreshed when there is no restaurant or its name is null or empty.
        if (null != location && !CommonUtils.isEmptyTextOrNull(location.getName())) {
            // The visible text is uppercased, but the spoken description keeps the original
            // casing, e.g. "Boston" shows "TCG - BOSTON" and is described starting with "TCG -
            // Boston. ".
            String restaurantName = "TCG - " + location.getName().toUpperCase();
            mLocation.setText(restaurantName);
            restaurantName = "TCG - " + location.getName();
            String contentDesc = restaurantName + ". " + String.format(getActivity().getResources().
                    getString(R.string.talk_wine_locker_location), restaurantName);
            mLocation.setContentDescription(contentDesc);
            refreshPage();
        }
    }

    /**
     * Reloads the own-locker tab and casts the host to WineLockerActivity, so this needs that
     * host; setLocation reaches it from onViewCreated whenever a name is present.
     */
    public void refreshPage() {
        wineLockerItemFragment.refreshWineLocker();
        ((WineLockerActivity) getActivity()).refreshNavigationDrawerAdapter();
    }

    @Override
    public void onClick(View view) {
        // The button and the arrow both open the location finder.
        switch (view.getId()) {
            case R.id.change_location_btn:
                goToLocationFinder();
                break;
            case R.id.change_location_arrow:
                goToLocationFinder();
                break;
            default:
                break;
        }
    }

    private void goToLocationFinder() {
        // Records "Wine Locker" as the analytics source before the location screen opens.
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Wine Locker");
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("wineLockerHolder", true);
        // Request code 1 matches no case in onActivityResult, so its result only sets
        // isFromActivityResult.
        startActivityForResult(intent, 1);
    }

    public void setLocation() {
        // Parses the preferred restaurant saved in preferences as JSON; the header changes only if
        // this gives a restaurant with a non-empty name.
        location = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.
                getStringValue(getActivity()), RestaurantDetail.class);
        setWLRestaurantNameDisplay();

    }

    public void setCurrentLocation() {
        // Passes straight to the item fragment's own reload.
        wineLockerItemFragment.checkRequestFromDataBase();
    }
}
