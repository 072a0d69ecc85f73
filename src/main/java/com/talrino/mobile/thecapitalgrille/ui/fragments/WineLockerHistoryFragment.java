/*
 * Shows one wine locker's header (name, restaurant, address, phone, lock icon, wine count) and its
 * history in four tabs. onCreateView reads the locker and its wine list from the arguments, fills
 * the header from the preferred restaurant stored in preferences, and asks WineLockerService for
 * the locker history. On success the JSON becomes a WineLockerHistory, which filterWineHistory
 * splits into consumed, purchased and other lists, de-duplicates, counts against the locker's
 * wines, sorts newest first and merges with gift entries. setViewPager then gives each list to its
 * own child fragment and keeps the tab text colours in step with the selected page.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerTabPagerAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.GiftHistoryItem;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.ReceivedGiftHistoryItem;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineGiftHistoryModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineHistoryItem;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerHistory;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the history of a wine locker, split into tabs for all, consumed,
 * purchased and gifted wines.
 */
public class WineLockerHistoryFragment extends CustomFragment implements WineLockerHistoryItemFragment.WineListItemClickedListener,View.OnClickListener {
    public static final String LOCKER_WINES = "lockerWines";

    /**
     * Argument key for the WineLockerListModel read in handleArguments; without it no header is
     * filled and no history is requested.
     */
    public static final String MY_LOCKER_WINE = "myLockerWine";


    /**
     * Page indexes for getAllFragments; they must follow the order of titles in the
     * wine_history_breadcumb array, because tab i takes its title from position i.
     */
    private static final int ALL = 0;
    private static final int CONSUMED = 1;
    private static final int PURCHASED = 2;
    private static final int GIFT = 3;
    private TabLayout mSlidingTabLayout;
    private ViewPager viewPager;
    private View mRootView = null;
    private TextView mLockerName,mLocationRestaurant,mAddressRestaurant,mPhoneNumber,mWineStock;
    private ImageView mPadLockImage;
    /**
     * Custom tab TextViews, built in setCustomTabText in tab order so that index i matches pager
     * page i in setSelectedTabColor.
     */
    private List<TextView> tabViewList;
    private List<String> titleWineLockerHistory;
    private RestaurantDetail resModel;
    private WineLockerListModel myWineLocker;
    private GetWineLockerDetailModel wineListData;
    private WineLockerHistory wineLockerHistory;
    private ArrayList<WineHistoryItem> mWineHistory;
    private List<GiftHistoryItem> mWineGiftHistory;
    private List<ReceivedGiftHistoryItem> mReceivedGiftHistoryItem;
    private String mRestaurantNumber;
    private List<LockerWines> myWineList;
    /**
     * Argument key for the GetWineLockerDetailModel whose locker wines are used to count matching
     * bottles; when it is absent the counts use an empty list.
     */
    public static final String WINE_DATA_FILTER = "wineDataFilter";
    /**
     * Built by setDataWineHistory; the other list holds items whose consume and add statuses are
     * both unconfirmed and appears only in the All tab.
     */
    private ArrayList<WineHistoryItem> mWineConsumedHistory,mWinePurchasedHistory,mWineOtherHistory;
    private ArrayList<WineGiftHistoryModel>mListGiftHistory;
    /**
     * Holds WineHistoryItem and WineGiftHistoryModel entries together, which is why its element
     * type is Object.
     */
    private ArrayList<Object> allHistory;
    /**
     * Compared case-insensitively, so "Confirmed" and "CONFIRMED" also match.
     */
    private static final String CONFIRMED = "confirmed";


    @Override
    public View onCreateView(final LayoutInflater inflater,
                final ViewGroup container, final Bundle savedInstanceState) {
        setSingleLine(false);
        // The inflated view is cached, so when the view is recreated (for example on return from
        // the back stack) the same tree comes back and the arguments are not read again, so no
        // second history request is made.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    R.layout.fragment_wine_locker_history, container, false);
            viewPager = (ViewPager) mRootView
                    .findViewById(R.id.wine_locker_history_pager);
            mLockerName = (TextView) mRootView.findViewById(R.id.history_locker_name);
            mLocationRestaurant = (TextView) mRootView.findViewById(R.id.history_location_restaurant);
            mAddressRestaurant = (TextView) mRootView.findViewById(R.id.address_wine_locker);
            mWineStock = (TextView) mRootView.findViewById(R.id.history_wine_stock);
            mPhoneNumber = (TextView) mRootView.findViewById(R.id.history_phone_number_wine_locker);
            mPhoneNumber.setOnClickListener(this);
            mSlidingTabLayout = mRootView.findViewById(R.id.tabs);
            mPadLockImage = mRootView.findViewById(R.id.history_lock_image);
            titleWineLockerHistory = new ArrayList<>();
            // Titles come from a string array; their count decides how many pages getAllFragments
            // builds.
            String[] TITLES = getResources().getStringArray(R.array.wine_history_breadcumb);
            Collections.addAll(titleWineLockerHistory, TITLES);

            // Must come after the views are found, because it fills the header TextViews straight
            // away.
            handleArguments();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** Set Data from bundle*/
    private void setWineLockerDetails(){
        // Without a locker nothing is shown and no history is requested, so the pager stays empty.
        if(myWineLocker != null){
            // The restaurant is stored as JSON in preferences and converted back here; if
            // conversion yields null the restaurant lines stay blank, but the lock icon and the
            // request still go ahead.
            String restsavedPref = PreferenceManager.RESTAURANT_PREFERED
                    .getStringValue(getActivity());
            resModel = CommonUtils.convertJsonToClass(restsavedPref,
                    RestaurantDetail.class);
            if(resModel!= null){
                mLockerName.setText(myWineLocker.getName());
                String name = "The Capital Grille - "+resModel.getName();
                mLocationRestaurant.setText(name);
                String Address = resModel.getAddress().getLineOne()+", "+resModel.getAddress().getCity()+", "
                        +resModel.getAddress().getState()+" "+resModel.getAddress().getZipCode();
                mAddressRestaurant.setText(Address);
                // The number is formatted with US rules; onClick dials this formatted text, not
                // the raw number.
                mPhoneNumber.setText(PhoneNumberUtils.formatNumber(String.valueOf(resModel.getPhoneNumber()), "US"));
            }

            if("private".equalsIgnoreCase(myWineLocker.getVisibility())){
                mPadLockImage.setImageResource(R.drawable.locker);
            }else {
                mPadLockImage.setImageResource(R.drawable.unlocker);
            }
            // Runs inside the locker check, so myWineLocker.getLockerID() used by the request is
            // never reached on a null locker.
            requestWineLockerHistory();
        }
    }

    /**
     * In this method we have to load view pager.
     */
    private void setViewPager() {
        // Picks the plural string for any count but one: a count of 0 or 3 uses wines_on_history,
        // a count of 1 uses wine_on_history.
        if (myWineLocker.getWineCount() != 1) {
            String wine = String.format(getResources().getString(R.string.wines_on_history),myWineLocker.getWineCount());
            mWineStock.setText(wine);
        }else {
            String wine = String.format(getResources().getString(R.string.wine_on_history),myWineLocker.getWineCount());
            mWineStock.setText(wine);

        }
        // getAllFragments reads the lists filled by filterWineHistory, so this method must only
        // run after the history has been processed.
        WineLockerTabPagerAdapter wineLockerHistoryTabPagerAdapter =
                new WineLockerTabPagerAdapter(getChildFragmentManager(), getAllFragments(), titleWineLockerHistory);

        viewPager.setAdapter(wineLockerHistoryTabPagerAdapter);
        // With four pages a limit of 3 keeps every page alive from any position, so switching tabs
        // never rebuilds a child fragment.
        viewPager.setOffscreenPageLimit(3);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Recolours the custom tab views so only the page now shown uses the selected
                // colour.
                setSelectedTabColor(index);
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager creates the tabs from the adapter's page titles; setCustomTabText
        // below depends on those tabs existing.
        mSlidingTabLayout.setupWithViewPager(viewPager);
        // ViewPagerOnTabSelectedListener moves the pager to the tapped tab's page; the override
        // only calls through to it.
        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });
        // Replaces each tab's default view with an inflated TextView and fills tabViewList, which
        // setSelectedTabColor needs.
        setCustomTabText(mSlidingTabLayout);
        // Posts a re-selection of the tab for the pager's current page, run 100 ms later on the
        // thread that created this Handler.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
            }
        }, 100);
    }

    /**
     * Select SelectedTab
     *
     * @param position - determining the selected tab position.
     */
    private void setSelectedTabColor(int position) {
        // tabViewList is filled only in setCustomTabText, which runs in setViewPager before this
        // listener can fire.
        for (int i = 0; i < tabViewList.size(); i++) {
            TextView tab = tabViewList.get(i);
            if (position == i) {
                tab.setTextColor(getResources().getColor(R.color.tcg_brown_soft));
            } else {
                tab.setTextColor(getResources().getColor(R.color.tcg_indicator_unselected));
            }
        }
    }

    /** Show Fragment for tabs*/
    private List<Fragment> getAllFragments() {
        // Builds one WineLockerHistoryItemFragment per title, each with a historyType string and
        // its list under a key named for that type.
        List<Fragment> fList = new ArrayList<>();
        for (int i=0; i < titleWineLockerHistory.size() ; i++) {
            Bundle wineLockerBundle = new Bundle();
            WineLockerHistoryItemFragment wineLockerHistoryFragment = new WineLockerHistoryItemFragment();
            wineLockerHistoryFragment.setParentFragment(this);
            // A title beyond the fourth would reach the default branch and get an empty bundle
            // with no historyType.
            switch (i){
                case ALL:{
                    wineLockerBundle.putString("historyType", "ALL");
                    wineLockerBundle.putSerializable("ALL_WINE_LOCKER_HISTORY", allHistory);
                    break;
                }
                case CONSUMED:{
                    wineLockerBundle.putString("historyType", "CONSUMED");
                    wineLockerBundle.putSerializable("CONSUME_WINE_LOCKER_HISTORY", mWineConsumedHistory);
                    break;
                }

                case PURCHASED:{
                    wineLockerBundle.putString("historyType", "PURCHASED");
                    wineLockerBundle.putSerializable("PURCHASE_WINE_LOCKER_HISTORY", mWinePurchasedHistory);
                    break;
                }
                case GIFT:{
                    wineLockerBundle.putString("historyType", "GIFT");
                    wineLockerBundle.putSerializable("GIFT_WINE_LOCKER_HISTORY", mListGiftHistory);
                    break;
                }
                default:{
                    break;
                }
            }
            // Each page keeps a reference to the list it was given; the lists are not rebuilt
            // until the next history response.
            wineLockerHistoryFragment.setArguments(wineLockerBundle);
            fList.add(wineLockerHistoryFragment);
        }
        return fList;
    }

    /**
     * Set Custom Tab Text.
     */
    private void setCustomTabText(TabLayout tabLayout) {
        // Rebuilt on every call so its indexes match the current tabs.
        tabViewList = new ArrayList<>();
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            String title = tabLayout.getTabAt(i).getText().toString();
            // Inflated with no parent so the view can be attached as the tab's custom view.
            TextView tabText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.wine_locker_history_tab_text, null);
            tabText.setText(title.toUpperCase());
            // Only tab 0 keeps the layout's own colour at first; setSelectedTabColor sets the
            // selected colour once a page is selected.
            if (i != 0) {
                tabText.setTextColor(getResources().getColor(R.color.tcg_indicator_unselected));
            }
            tabViewList.add(tabText);
            tabLayout.getTabAt(i).setCustomView(tabText);
        }
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.title_wine_locker_history;

    }
    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Handles the arguments in bundle.
     */
    private void handleArguments() {
        // With no arguments the method returns early and the screen shows only its empty layout.
        Bundle rootFragBundle = getArguments();
        if (rootFragBundle == null) {
            return;
        }

        myWineLocker = (WineLockerListModel) rootFragBundle.getSerializable(MY_LOCKER_WINE);
        // May be null; filterWineHistory then counts against an empty locker wine list.
        wineListData = (GetWineLockerDetailModel) rootFragBundle.getSerializable(WINE_DATA_FILTER);
        setWineLockerDetails();
    }

    /**
     * Request for wine locker history
     */
    private void requestWineLockerHistory() {
        // Without a signed-in user nothing is requested and no progress dialog appears.
        SingleSignOnModel user = CommonUtils.getUserSingleSignOn(getActivity());
        if(user != null) {
            progressDialog(true);
            try {
                WineLockerService.getInstance().getWineLockerHistory(getActivity(), user.getToken(), myWineLocker.getLockerID(), new ServiceCallBack.ServiceListener() {

                    @Override
                    public void onSuccess(final Object result) {
                        // The dialog is closed before any processing, so it also closes when the
                        // fragment has been detached.
                        progressDialog(false);
                        wineLockerHistory =
                                CommonUtils.convertJsonToClass(result.toString(), WineLockerHistory.class);
                        // Processing runs whether or not the fragment is still attached; a null
                        // conversion result gives empty lists here.
                        filterWineHistory();
                        // The callback may arrive after the fragment is detached, and building the
                        // pager needs resources and the child fragment manager, so it is skipped
                        // then.
                        if (isAdded()) {
                            setViewPager();
                        }
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        progressDialog(false);
                        CommonUtils.setAnalyticsForUsageError("Wine Locker History",
                                "Get locker history service error", "SERVER_ERROR");
                        // Only when attached does it show the error dialog and pop this screen off
                        // the back stack.
                        if (isAdded()) {
                            CommonUtils.showServiceOffDialog(getActivity());
                            // leave this screen
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            } catch (BaseException e) {
                // Reached when starting the request throws; the dialog is shown but the screen
                // stays open with an empty pager.
                progressDialog(false);
                Log.e("ERROR", "a base exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError("Wine Locker History",
                        "API error", "API_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /** Fetch all wine History*/
    private void filterWineHistory() {
        // A missing history gives three empty lists, so the later loops run without entries
        // instead of reading null.
        if(wineLockerHistory != null) {
            mWineHistory = wineLockerHistory.getWineHistory();
            mWineGiftHistory = wineLockerHistory.getGiftHistory();
            mReceivedGiftHistoryItem = wineLockerHistory.getReceivedGiftHistory();

        } else {
            mWineHistory = new ArrayList<>();
            mWineGiftHistory = new ArrayList<>();
            mReceivedGiftHistoryItem = new ArrayList<>();
        }
        // mRestaurantNumber is the key used to look up gift wines in the local wine database.
        if(resModel != null) {
            mRestaurantNumber = String.valueOf(resModel.getRestaurantNumber());
        }
        if(wineListData != null) {
            myWineList = wineListData.getLockerWines();
        } else {
            myWineList = new ArrayList<>();
        }
        // The order matters: setAllHistory reads the lists that the two calls before it create.
        setDataWineHistory();
        setDataGiftHistory();
        setAllHistory();

    }


    /**
     * Merges the three wine history lists into one list sorted newest first by create date, then
     * appends the gift entries after them in their own order.
     */
    protected void setAllHistory() {
        ArrayList<WineHistoryItem> itemsToSort = new ArrayList<>();
        allHistory = new ArrayList<>();
        itemsToSort.addAll(mWineConsumedHistory);
        itemsToSort.addAll(mWinePurchasedHistory);
        itemsToSort.addAll(mWineOtherHistory);
        // The three lists were already sorted one by one, but merging needs a new sort so entries
        // from different lists interleave by date.
        Collections.sort(itemsToSort, new CommentComparator());
        allHistory.addAll(itemsToSort);
        allHistory.addAll(mListGiftHistory);


    }

    /**
     * checkCountMyWine runs first so the counts are set on the items before they are split,
     * de-duplicated and sorted.
     */
    protected void setDataWineHistory() {
        checkCountMyWine();
        mWineConsumedHistory = new ArrayList<>();
        mWinePurchasedHistory = new ArrayList<>();
        List<WineHistoryItem> mWineConsumedHistoryTemp = new ArrayList<>();
        List<WineHistoryItem> mWinePurchasedHistoryTemp = new ArrayList<>();
        List<WineHistoryItem> mWineOtherHistoryTemp = new ArrayList<>();

        for(int wineHis=0;wineHis<mWineHistory.size();wineHis++){
            // Consume status is checked first, so an item confirmed as both consumed and added
            // appears only under consumed.
            if(CONFIRMED.equalsIgnoreCase(mWineHistory.get(wineHis).getConsumeStatus())){
                mWineConsumedHistoryTemp.add(mWineHistory.get(wineHis));
            }else if(CONFIRMED.equalsIgnoreCase(mWineHistory.get(wineHis).getAddStatus())){
                mWinePurchasedHistoryTemp.add(mWineHistory.get(wineHis));
            }else {
                mWineOtherHistoryTemp.add(mWineHistory.get(wineHis));
            }
        }

        // Each list is de-duplicated on name, vintage, varietal and create date before sorting.
        mWineConsumedHistory = getFilterWineHistory(mWineConsumedHistoryTemp);
        mWinePurchasedHistory = getFilterWineHistory(mWinePurchasedHistoryTemp);
        mWineOtherHistory =getFilterWineHistory(mWineOtherHistoryTemp);

        Collections.sort(mWineConsumedHistory, new CommentComparator());
        Collections.sort(mWinePurchasedHistory, new CommentComparator());
        Collections.sort(mWineOtherHistory, new CommentComparator());

    }

    /** Get Gift wine history*/
    private void setDataGiftHistory() {
        // Sent gifts are added first, then received gifts, each keeping the order of the response.
        mListGiftHistory = new ArrayList<>();
        if(!mWineGiftHistory.isEmpty()) {
            for (int giftHis = 0; giftHis < mWineGiftHistory.size(); giftHis++) {
                // A gift may list several wine IDs; each ID becomes its own entry sharing the same
                // gift history object.
                if(!mWineGiftHistory.get(giftHis).getVenueWineIDs().isEmpty()){
                    for (int giftWineList = 0; giftWineList< mWineGiftHistory.get(giftHis).getVenueWineIDs().size(); giftWineList++){
                        String wineListId = String.valueOf(mWineGiftHistory.get(giftHis).getVenueWineIDs().get(giftWineList));
                        WinesModel wineListItem = WineListDBSource.getInstance(getActivity()).getWinesDetailByWineId(mRestaurantNumber, wineListId);
                        // A looked-up wine with no name is skipped, so gifts whose wines lack
                        // database details do not appear.
                        if(wineListItem.getName()!= null) {
                            WineGiftHistoryModel giftHistoryModel = new WineGiftHistoryModel();
                            giftHistoryModel.setWines(wineListItem);
                            giftHistoryModel.setGiftHistory(mWineGiftHistory.get(giftHis));
                            // The key joins name, vintage and varietal, for example "Cabernet" +
                            // "2015" + "Red" gives "Cabernet2015Red", and checkCountMyWineGift
                            // matches it case-insensitively.
                            giftHistoryModel.setMyWineCount(checkCountMyWineGift(wineListItem.getName() + wineListItem.getVintage() + wineListItem.getVarietalName()));
                            // The type is set on the gift history object itself, so every entry
                            // made from this gift sees "gift".
                            giftHistoryModel.getGiftHistory().setType("gift");
                            mListGiftHistory.add(giftHistoryModel);
                        }
                    }
                }

            }
        }
        if(!mReceivedGiftHistoryItem.isEmpty()) {
            for (int giftHis = 0; giftHis < mReceivedGiftHistoryItem.size(); giftHis++) {
                if(!mReceivedGiftHistoryItem.get(giftHis).getVenueWineIDs().isEmpty()){
                    for (int giftWineList = 0; giftWineList< mReceivedGiftHistoryItem.get(giftHis).getVenueWineIDs().size(); giftWineList++){
                        String wineListId = String.valueOf(mReceivedGiftHistoryItem.get(giftHis).getVenueWineIDs().get(giftWineList));
                        WinesModel wineListItem = WineListDBSource.getInstance(getActivity()).getWinesDetailByWineId(mRestaurantNumber, wineListId);
                        if(wineListItem.getName()!= null) {
                            WineGiftHistoryModel giftHistoryModel = new WineGiftHistoryModel();
                            giftHistoryModel.setWines(wineListItem);
                            giftHistoryModel.setGiftHistory(mReceivedGiftHistoryItem.get(giftHis));
                            giftHistoryModel.setMyWineCount(checkCountMyWineGift(wineListItem.getName() + wineListItem.getVintage() + wineListItem.getVarietalName()));
                            // Marks the shared received-gift object so the item fragment can tell
                            // received gifts from sent ones.
                            giftHistoryModel.getGiftHistory().setType("received");
                            mListGiftHistory.add(giftHistoryModel);
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts locker wines with a confirmed add status whose name, vintage and varietal string
     * equals wineKey, ignoring case; with an empty locker list the result is 0.
     */
    private int checkCountMyWineGift(String wineKey) {
        int matchCount=0;
        for(LockerWines wine: myWineList){
            if(CONFIRMED.equalsIgnoreCase(wine.getAddStatus())){
                String itemName = wine.getName() + wine.getVintage() + wine.getVarietalName();
                if(wineKey.equalsIgnoreCase(itemName)){
                    matchCount +=1;
                }
            }
        }
        return matchCount;
    }


    /** Count how many of each confirmed history wine are in my locker*/
    private void checkCountMyWine() {
        // Only history items with a confirmed add status get a count; unlike the gift count, every
        // locker wine is compared whatever its own add status.
        for(WineHistoryItem wineList: mWineHistory) {
            if(CONFIRMED.equalsIgnoreCase(wineList.getAddStatus())){
                String itemName = wineList.getName() + wineList.getVintage() + wineList.getVarietalName();
                int matchCount=0;
                for(LockerWines wine: myWineList){
                    String wineKey = wine.getName() + wine.getVintage() + wine.getVarietalName();
                    if(itemName.equalsIgnoreCase(wineKey)){
                        matchCount+=1;
                    }
                    // The count is written after each comparison, so the value left is the total
                    // of matches; with an empty locker list the item's count is not written at
                    // all.
                    wineList.setMyWineCount(matchCount);
                }
            }
        }

    }

    /**
     * Orders history items by create date in reverse of the natural order, giving newest first.
     */
    class CommentComparator implements Comparator<WineHistoryItem> {
        @Override
        public int compare(WineHistoryItem object1, WineHistoryItem object2) {
            // Swapping the arguments reverses the order; a null create date on the left side would
            // throw a NullPointerException.
            return object2.getCreateDate().compareTo(object1.getCreateDate());
        }
    }

    /**
     * Removes repeated history items, keeping the first occurrence of each key and the input
     * order; an empty input returns an empty list.
     */
    public ArrayList<WineHistoryItem> getFilterWineHistory(List<WineHistoryItem> wineHistory) {
        ArrayList<WineHistoryItem> filterLockerWines = new ArrayList<>();

        if (!wineHistory.isEmpty()){
            List<String> keys = new ArrayList<>();
            HashMap<String, WineHistoryItem> item = new HashMap<>();
            for (int i = 0; i < wineHistory.size(); i++) {
                // For example two items both giving "Merlot2018RedJan 1" make one key, and the
                // second one is dropped.
                String wineNameVintageVarietal = String.valueOf(wineHistory.get(i).getName() + wineHistory.get(i).getVintage() + wineHistory.get(i).getVarietalName()+wineHistory.get(i).getCreateDate());
                if (!item.containsKey(wineNameVintageVarietal)) {
                    item.put(wineNameVintageVarietal, wineHistory.get(i));
                    keys.add(wineNameVintageVarietal);
                }
            }

            // The HashMap does not keep insertion order, so the separate key list rebuilds the
            // output in first-seen order.
            for (int i = 0; i < keys.size(); i++) {
                filterLockerWines.add(item.get(keys.get(i)));
            }
        }

        return filterLockerWines;
    }

    @Override
    public void onWineListItemClickedListener(WinesModel model) {
        // Opens the wine details screen for the tapped wine through the host's navigation.
        Bundle args = new Bundle();
        // The "restaurantNumber" argument carries the whole restaurant converted to JSON, not only
        // its number.
        String resModel = CommonUtils.convertClassToJson(this.resModel);
        String myWineLockerID = String.valueOf(myWineLocker.getLockerID());
        args.putString("restaurantNumber", resModel);
        args.putString("lockerId", myWineLockerID);
        args.putSerializable("wineItemDetail", model);
       sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, args);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.history_phone_number_wine_locker){
            // Reads the number as shown, in the format set in setWineLockerDetails, and passes the
            // restaurant name along with it.
            String phNo = String.valueOf(mPhoneNumber.getText());
            CommonUtils.makePhoneCall(phNo,  resModel.getName(), getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState ) {
        super.onSaveInstanceState(outState);
        // Clearing after the superclass call leaves the saved state with no entries, including any
        // it wrote.
        outState.clear();
    }
}
