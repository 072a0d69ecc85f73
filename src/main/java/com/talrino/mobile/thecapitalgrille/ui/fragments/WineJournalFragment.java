/*
 * Hosts a three-tab pager of wine-moment lists (the shared feed, the user's own moments and
 * trending wines) with a search box above it. On the first view creation it loads data in a chain:
 * a logged-in user's own moments come first, then the feed and trending requests run side by side,
 * and the pager is built once both report finished. The feed request repeats page by page until
 * enough items survive filtering. A search saves the current tab's list in a cache and restores it
 * when the pager settles on a page. The login result path reloads the profile, the preferred
 * restaurant and the card acknowledgement check, while vaultState and the completion flags tie the
 * asynchronous steps together.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineMomentsAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.TrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentTrendingWinesModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentWineFeedsModel;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.PreferredRestaurantModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the clear-search button and as the callback the my-moments
 * child uses to switch the pager to the feed tab.
 */
public class WineJournalFragment extends CustomFragment implements View.OnClickListener,
        WineJournalMyWineMomentsFragment.OnWineMomentsFeedClickListener {
    /**
     * Tab indices must match the order getFragments adds the children: feed at 0, my moments at 1,
     * trending at 2.
     */
    private static final int MY_WINE_MOMENTS_PAGE = 1;
    private static final int WINE_MOMENTS_FEED = 0;
    private static final int TRENDING_WINES = 2;
    /**
     * Offset sent with every new search so results start from the first page.
     */
    public static final int DEFAULT_OFFSET = 0;
    /**
     * While loaded feed items minus removed items stay below this, setMomentFeeds asks for another
     * page; for example 6 loaded and 3 removed gives 3, so another page is fetched.
     */
    public static final int MIN_FEEDS_COUNT = 4;
    /**
     * Request code that onActivityResult matches to recognise the return from the login screen.
     */
    private static final int REQUEST_LOGIN = 200;
    /**
     * Site id accepted, ignoring case, in getPreferredRestaurantId next to the site id stored in
     * preferences.
     */
    private static final String THECAPITALGRILLE_MOBILE_SITE = "thecapitalgrilleMobileSite";

    private ViewPager viewPager;
    private TabLayout mSlidingTabLayout;
    private Context mContext;
    private View rootView;
    private LinearLayout mSearchWineMoment;
    private EditText wineSearchInput;
    private LinearLayout clearTextSearchImageBtn;
    private WineMomentsAdapter pagerAdapter;
    /**
     * Cached copy of the LOGIN preference, refreshed by getMoments, getUpdateUserProfile and the
     * my-moments search branch before it is read.
     */
    private boolean isLogin;
    /**
     * Set on return from login or by handleVaultAlbumAfterLogin; it stops
     * getMyMomentsResponseHandler from starting the feed and trending loads and makes
     * setFragmentChilds refresh only the my-moments child, after which it is cleared.
     */
    private boolean isAfterLogin;
    private List<MyWineMomentModel> myWineMoments;
    private List<WineMomentFeedsModel> momentsFeeds;
    /**
     * Feed child's full and displayed lists as they were before a search, filled in
     * setMomentsBySearchInput and put back by refreshSearchResults.
     */
    private List<WineMomentFeedsModel> cacheMomentsFeeds;
    private List<WineMomentFeedsModel> cacheMomentsFeedsDisplay;
    private List<TrendingWinesModel> trendingWines;
    /**
     * Trending list as it was before a search, restored into trendingWines by
     * refreshSearchResults.
     */
    private List<TrendingWinesModel> cacheTrendingWines;
    /**
     * Collects every feed item dropped by removeWine across all pages; its size is subtracted from
     * momentsFeeds to count the usable items.
     */
    private List<WineMomentFeedsModel> removedMomentsFeeds;
    private UserProfileModel userProfile;
    private WineJournalWineMomentsFeedFragment wineMomentFeedFragment;
    /**
     * Reset to false on each feed success and set by setMomentFeeds, so a response that is an
     * error or fails to parse ends the paging chain.
     */
    private boolean needFeedMore;
    private WineJournalTrendingWinesFragment wineJournalTrendingWinesFragment;
    /**
     * Allows one retry of the feed request after a failure; it is not reset in this class, so
     * there is at most one retry per fragment instance.
     */
    private boolean hasTriedOnceMoreGetFeed;
    private WineJournalMyWineMomentsFragment wineJournalMyWineMomentsFragment;

    private boolean isCallMyMomentFinish;
    /**
     * This flag and the trending one must both be true before isFeedAndTrendingFinish builds the
     * tabs.
     */
    private boolean isCallMomentFeedsFinish;
    private boolean isCallTrendingWinesFinish;
    /**
     * Each flag is set by a search with non-empty text on its tab; refreshSearchResults checks
     * them in the order feed, my moments, trending and restores only the first one set.
     */
    private boolean isMyVaultsNeedTorefresh;
    private boolean isFeedNeedTorefresh;
    private boolean isTrendingNeedTorefresh;
    /**
     * Stays FIRSTLOAD until setFragmentChilds builds the pager. While it is FIRSTLOAD, each
     * get*Fragment call creates a new child, and the response handlers chain on to the next load
     * step.
     */
    private VaultState vaultState;
    private boolean isFeedSecondCall;
    /**
     * Read once in onCreate; it picks the text setLoadingMessage returns.
     */
    private boolean isNoFirstTime;
    /**
     * The getters return the live lists, not copies; setMyMoments and setTrendingwines can later
     * replace the references they hand out.
     */
    public List<MyWineMomentModel> getMyWineMoment() {
        return myWineMoments;
    }

    public List<WineMomentFeedsModel> getMomentsFeeds() {
        return momentsFeeds;
    }

    public List<TrendingWinesModel> getTrendingWine() {
        return trendingWines;
    }

    /**
     * Position of the tab selected last, compared in onTabReselected to decide whether to scroll
     * to the top.
     */
    private int currentState=0;

    /**
     * Taken from the "fromLink" argument; it picks the feed tab rather than my moments as the
     * starting page and for the first analytics call.
     */
    private boolean isFromLink=false;

    // added to check if the fragment is paused and resumed
    private boolean isFragmentPaused=false;

    /**
     * Runs once per instance, so vaultState is FIRSTLOAD only for the first view; a recreated view
     * finds it LOADED and reuses the data already fetched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetch arguments from bundle
        getBundleArguments();
        // The lists are created before any fetch, so the adds in setMomentFeeds and the getters
        // never meet null lists.
        initializeList();
        vaultState = VaultState.FIRSTLOAD;
        // Because this field is not updated when setLoadingMessage writes the preference, every
        // loading message in this instance uses the onboarding text the first time; the next
        // instance reads true here.
        isNoFirstTime = PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.getBooleanValue(getActivity());
    }

    private void getBundleArguments(){
        Bundle args = getArguments();
        if (args != null) {
            isFromLink = args.getBoolean("fromLink", false);
        }
    }

    public void initializeList(){
        myWineMoments = new ArrayList<>();
        momentsFeeds = new ArrayList<>();
        trendingWines = new ArrayList<>();
        new ArrayList<>();
        cacheMomentsFeeds = new ArrayList<>();
        cacheMomentsFeedsDisplay = new ArrayList<>();
        cacheTrendingWines = new ArrayList<>();
        removedMomentsFeeds = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and looks up views; listeners and data loading start in onViewCreated,
        // after the views exist.
        rootView = inflater.inflate(R.layout.fragment_wine_journal, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.wine_moment_pager);
        mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.wine_moment_tabs);
        mSearchWineMoment = (LinearLayout) rootView.findViewById(R.id.search_wine_moment_container);
        wineSearchInput = (EditText) rootView.findViewById(R.id.search_wine_moment);
        clearTextSearchImageBtn = (LinearLayout) rootView.findViewById(R.id.img_clear_text);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is first set here, so getMoments and the service calls that use it must run
        // after this line.
        mContext = getActivity();
        setWineSearchInputTextWatcher();
        setWineSearchInputEditorAction();
        setOnClickListener();
        // The first view creation starts the network chain; a later recreation goes straight to
        // rebuilding the tabs from the data already held.
        if (vaultState == VaultState.FIRSTLOAD) {
            getMoments();
        } else {
            setFragmentChilds();
        }
    }

    /**
     * End point of every load chain. It runs only while isStillActive reports true, so a response
     * arriving after the fragment leaves does nothing here.
     */
    private void setFragmentChilds(){
        if(isStillActive()) {
            if (!isAfterLogin) {
                setViewPager();
                setSlidingTabView();
                // LOADED is set before filterMomentsFeeds runs; under FIRSTLOAD,
                // getMomentFeedsFragment would build a fresh feed child instead of returning the
                // one just placed in the pager.
                vaultState = VaultState.LOADED;
            } else {
                // The login path leaves the pager as it is and refreshes only the my-moments
                // child.
                isAfterLogin = false;
                displayMyVaultAfterLogin();
            }
            filterMomentsFeeds();
            progressDialog(false);
        }
    }

    private void setWineSearchInputTextWatcher() {
        wineSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
                // The clear button shows only when there is text and the input itself is visible;
                // emptying the box, as refreshSearchResults does, hides it.
                if (charsequence.length() > 0 && wineSearchInput.getVisibility() == View.VISIBLE) {
                    clearTextSearchImageBtn.setVisibility(View.VISIBLE);
                } else {
                    clearTextSearchImageBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setWineSearchInputEditorAction() {
        wineSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Key events other than ACTION_DOWN are ignored so that the down and up of one
                // Enter press do not run the search twice.
                if (event != null) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                }
                // Search the wine moments.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Returning true consumes the action, so the input gets no default Enter
                    // handling.
                    setMomentsBySearchInput();
                   return true;
                }
                return false;
            }
        });
    }

    /**
     * The clear button is the only view using this listener; onClick checks its id.
     */
    private void setOnClickListener() {
        clearTextSearchImageBtn.setOnClickListener(this);
    }

   /**
    * A search first caches the current tab's list, unless a search is already shown and the cache
    * holds the list from before it, then clears it and asks the child for filtered results. The
    * matching *NeedTorefresh flag is set only for non-empty text, so refreshSearchResults restores
    * the cache only after a real search.
    */
   private void setMomentsBySearchInput() {
       CommonUtils.hideSoftKeyboard(mContext);
       String searchText = this.wineSearchInput.getText().toString();
       // Feed and trending requests get the escaped and encoded text, while the my-moments child
       // filters with the raw text.
       String escapeAndEncode = CommonUtils.escapeAndEncode(searchText);
       if (this.viewPager.getCurrentItem() == WINE_MOMENTS_FEED) {
               // True means an earlier search on this tab is still shown, so the cache already
               // holds the list from before it and must not be overwritten with search results;
               // for a search for "cab" followed by one for "merlot", the cache keeps the list
               // from before "cab".
               boolean isCacheKept = isFeedNeedTorefresh;
               // Clearing the box, through onClick, runs this with empty text: a kept cache is
               // left alone, the flag drops, and the next real search clears and refills the
               // cache.
               isFeedNeedTorefresh = !CommonUtils.isEmptyTextOrNull(searchText);
               wineMomentFeedFragment = getMomentFeedsFragment();
               if (!isCacheKept) {
                   cacheMomentsFeeds.clear();
               }
               // If the child or either of its lists is null, no request is sent and the cache
               // stays as cleared above.
               if (wineMomentFeedFragment != null
                   && wineMomentFeedFragment.getMomentsFeedList() != null
                   && wineMomentFeedFragment.getDisplayedMomentsFeedList() != null) {
                   if (!isCacheKept) {
                       cacheMomentsFeeds.addAll(wineMomentFeedFragment.getMomentsFeedList());
                       cacheMomentsFeedsDisplay.clear();
                       cacheMomentsFeedsDisplay.addAll(wineMomentFeedFragment.getDisplayedMomentsFeedList());
                   }
                   wineMomentFeedFragment.clearMomentsFeedList();
                   wineMomentFeedFragment.clearDisplayedMomentsFeedList();
                   wineMomentFeedFragment.getMomentFeeds(escapeAndEncode, DEFAULT_OFFSET,false);
               }
             } else if (this.viewPager.getCurrentItem() == MY_WINE_MOMENTS_PAGE) {
               // The my-moments search runs only for a logged-in user, so the restore flag is set
               // only on that path.
               isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
                 if (isLogin) {
                   isMyVaultsNeedTorefresh = !CommonUtils.isEmptyTextOrNull(searchText);
                     this.wineJournalMyWineMomentsFragment = getMyWineMomentFragment();
                   this.wineJournalMyWineMomentsFragment.setMyWineMoment(searchText);
                 }
            } else {
               // The trending path caches this fragment's own trendingWines list rather than a
               // list held by the child, then empties it before asking the child for results.
               boolean isCacheKept = isTrendingNeedTorefresh;
               isTrendingNeedTorefresh = !CommonUtils.isEmptyTextOrNull(searchText);
               wineJournalTrendingWinesFragment = getTrendingWinesFragment();
               if (!isCacheKept) {
                   cacheTrendingWines.clear();
                   cacheTrendingWines.addAll(trendingWines);
               }
               trendingWines.clear();
               wineJournalTrendingWinesFragment.getTrendingWines(escapeAndEncode, DEFAULT_OFFSET);
           }
   }

    private void setViewPager() {
        ArrayList<Fragment> fragments;
        // A new adapter and new children are built only on the first load; a recreated view
        // reattaches the existing adapter and its children to the new pager.
        if (pagerAdapter == null || vaultState == VaultState.FIRSTLOAD) {
            fragments = getFragments();
            pagerAdapter = null;
            pagerAdapter = new WineMomentsAdapter(getChildFragmentManager(), mContext, fragments);
        }
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Runs after setAdapter because setCurrentItem needs the adapter to pick a page.
        controlUniversalLinkView();
        setViewPagerChangeListener();
        setAnalyticsForWineVault(!isFromLink ? MY_WINE_MOMENTS_PAGE : WINE_MOMENTS_FEED);
    }

    private void setViewPagerChangeListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setAnalyticsForWineVault(position);
                // The trending info popup shows only the first time that tab is reached, recorded
                // in a preference before the popup opens.
                if (position == TRENDING_WINES && !PreferenceManager.TRENDING_WINES_NO_FIRST_TIME.getBooleanValue(mContext)) {
                        PreferenceManager.TRENDING_WINES_NO_FIRST_TIME.setBooleanValue(mContext, true);
                        showTrendingWinesInfoPopUp();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe or tab change settles, the search box is emptied, any active search
                // is undone and the other tabs are scrolled to the top.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    refreshSearchResults();
                    tabScrollToTop();
                }
            }
        });
    }

    private void refreshSearchResults(){
        // Emptying the text fires the TextWatcher, which hides the clear button.
        this.wineSearchInput.setText("");
        if (isFeedNeedTorefresh) {
            isFeedNeedTorefresh = false;
            // The child's lists, which hold the search results, are emptied and the cached items
            // put back, so the original order is kept.
            wineMomentFeedFragment.clearMomentsFeedList();
            // Uses the field as set by the last search; the field is fetched again below before
            // backToCacheList is called.
            wineMomentFeedFragment.getMomentsFeedList().addAll(cacheMomentsFeeds);
            cacheMomentsFeeds.clear();
            wineMomentFeedFragment.clearDisplayedMomentsFeedList();
            wineMomentFeedFragment.getDisplayedMomentsFeedList().addAll(cacheMomentsFeedsDisplay);
            cacheMomentsFeedsDisplay.clear();
            wineMomentFeedFragment = getMomentFeedsFragment();
            wineMomentFeedFragment.backToCacheList();
        } else if (isMyVaultsNeedTorefresh) {
            // The my-moments child restores its full list when given an empty search string.
            isMyVaultsNeedTorefresh = false;
            wineJournalMyWineMomentsFragment = getMyWineMomentFragment();
            wineJournalMyWineMomentsFragment.setMyWineMoment("");
        } else if (isTrendingNeedTorefresh) {
            isTrendingNeedTorefresh = false;
            trendingWines.clear();
            trendingWines.addAll(cacheTrendingWines);
            cacheTrendingWines.clear();
            wineJournalTrendingWinesFragment = getTrendingWinesFragment();
            wineJournalTrendingWinesFragment.backToCacheList();
        }
    }

    /**
     * Scrolls the two tabs that are not current to their top so they open at the top when
     * revisited; the current tab keeps its position.
     */
    private void tabScrollToTop(){
        if (viewPager.getCurrentItem() == TRENDING_WINES) {
            wineMomentFeedFragment.scrollToTop();
            wineJournalMyWineMomentsFragment.scrollToTop();
        } if (viewPager.getCurrentItem() == WINE_MOMENTS_FEED) {
            wineJournalMyWineMomentsFragment.scrollToTop();
            wineJournalTrendingWinesFragment.scrollToTop();
        } if (viewPager.getCurrentItem() == MY_WINE_MOMENTS_PAGE) {
            wineJournalTrendingWinesFragment.scrollToTop();
            wineMomentFeedFragment.scrollToTop();
        }
    }

    private void setSlidingTabView() {
        mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager creates the tabs from the adapter, so setCustomTabText must come
        // after it.
        mSlidingTabLayout.setupWithViewPager(viewPager);
        setTabSelectedListener();
        setCustomTabText(mSlidingTabLayout);
        // After 100 ms the tab that matches the pager's current item, set by
        // controlUniversalLinkView, is selected so the tab highlight follows the page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
            }
        }, 100);
    }

    private void setTabSelectedListener(){
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentState = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Scroll the current tab up on reselect
                if (currentState == tab.getPosition() && !isFragmentPaused) {
                    if (viewPager.getCurrentItem() == WINE_MOMENTS_FEED) {
                        wineMomentFeedFragment.scrollToTop();
                    } else if (viewPager.getCurrentItem() == MY_WINE_MOMENTS_PAGE) {
                        wineJournalMyWineMomentsFragment.scrollToTop();
                    } else {
                        wineJournalTrendingWinesFragment.scrollToTop();
                    }
                }
                isFragmentPaused = false;
                currentState = tab.getPosition();
            }
        });
    }

    /**
     * Picks the starting page: the feed when opened from a link, otherwise the user's own moments.
     */
    private void controlUniversalLinkView(){
        if(isFromLink){
            viewPager.setCurrentItem(WINE_MOMENTS_FEED);
        }else{
            viewPager.setCurrentItem(MY_WINE_MOMENTS_PAGE);
        }
    }

    public void showTrendingWinesInfoPopUp() {
        // The popup's button text comes from ok_button; the message body is the layout passed
        // below.
        String trending_wines_info_message = getResources().getString(R.string.ok_button);
        final CommonPopupDialog dialog = new CommonPopupDialog(mContext);
        dialog.createBigScreenDialog(mContext, trending_wines_info_message, null, R.layout.layout_trending_wines_info);
        // The popup cannot be cancelled, so only the positive button dismisses it.
        dialog.setCancelable(false);
        dialog.setOnPositiveButtonClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Replaces each tab's title with an inflated TextView showing it in upper case, with a content
     * description that adds a swipe hint for screen readers.
     */
    private void setCustomTabText(TabLayout tabLayout) {
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            String tabTitle  = tabLayout.getTabAt(i).getText().toString();
            @SuppressLint("InflateParams") TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.login_tab_text, null);
            tv.setText(tabTitle.toUpperCase());
            tabLayout.getTabAt(i).setCustomView(tv);
            tv.setContentDescription(tv.getText()+". Swipe to open other tab");
        }
    }

    /**
     * The order of the adds sets the tab positions that the page constants rely on.
     */
    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        wineJournalMyWineMomentsFragment = getMyWineMomentFragment();
        wineMomentFeedFragment = getMomentFeedsFragment();
        wineJournalTrendingWinesFragment = getTrendingWinesFragment();
        fragments.add(wineMomentFeedFragment);
        fragments.add(wineJournalMyWineMomentsFragment);
        fragments.add(wineJournalTrendingWinesFragment);
        return fragments;
    }

    /**
     * Returns the cached child once loading is done; during FIRSTLOAD each call replaces the field
     * with a new instance. The other two getters follow the same rule.
     */
    private WineJournalWineMomentsFeedFragment getMomentFeedsFragment(){
        if (wineMomentFeedFragment == null || vaultState == VaultState.FIRSTLOAD) {
            wineMomentFeedFragment = new WineJournalWineMomentsFeedFragment();
            wineMomentFeedFragment.setNavigationListener(getScreenNavigationListener());
        }
        return wineMomentFeedFragment;
    }

    private WineJournalTrendingWinesFragment getTrendingWinesFragment(){
        if (wineJournalTrendingWinesFragment == null || vaultState == VaultState.FIRSTLOAD) {
            wineJournalTrendingWinesFragment = new WineJournalTrendingWinesFragment();
            wineJournalTrendingWinesFragment.setNavigationListener(getScreenNavigationListener());
        }
        return wineJournalTrendingWinesFragment;
    }

    private WineJournalMyWineMomentsFragment getMyWineMomentFragment(){
        if(wineJournalMyWineMomentsFragment == null || vaultState == VaultState.FIRSTLOAD) {
            wineJournalMyWineMomentsFragment = new WineJournalMyWineMomentsFragment();
            wineJournalMyWineMomentsFragment.setNavigationListener(getScreenNavigationListener());
            // Registers this fragment so the child can switch the pager to the feed tab through
            // onWineMomentsFeedClick.
            wineJournalMyWineMomentsFragment.setOnWineMomentsFeedClickListener(this);
        }
        return wineJournalMyWineMomentsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by onTabReselected so the first reselect after returning does not scroll.
        isFragmentPaused =true;
    }

    public enum VaultState {
        FIRSTLOAD, LOADED, SEARCH, REFRESH_PROFILE
    }

    /**
     * Callback from the my-moments child; it moves the pager to the feed tab.
     */
    @Override
    public void onWineMomentsFeedClick() {
        viewPager.setCurrentItem(WINE_MOMENTS_FEED);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_moment_title;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_clear_text) {
            wineSearchInput.setText("");
            clearTextSearchImageBtn.setVisibility(View.GONE);
            // Runs the search with empty text, which requests the unfiltered list for the current
            // tab.
            setMomentsBySearchInput();
        }
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    /**
     * A logged-in user's own moments are loaded first because removeMyWineMoments needs them to
     * filter the feed; getMyMomentsResponseHandler then starts the feed and trending loads.
     */
    public void getMoments() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
        if (isLogin) {
            getMyWineMoments();
        } else {
            getFeedsAndTrendingWines();
        }
    }

    /**
     * The feed and trending requests run at the same time; whichever finishes second makes
     * isFeedAndTrendingFinish build the tabs.
     */
    private void getFeedsAndTrendingWines(){
        getWineMomentsFeedData();
        getTrendingWines();
    }

    public void getMyWineMoments() {
        isCallMyMomentFinish = false;
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
        String userId = null;
        // With no stored profile or user id, the request still goes out with a null user id.
        if (userProfile != null &&  !CommonUtils.isEmptyTextOrNull(userProfile.getUserId())) {
            userId = userProfile.getUserId();
        } 
        try {
            showProgressDialogWineVault(true,setLoadingMessage());
            WineMomentsService.getInstance().getMyWineMoment(mContext, userId, new ServiceCallBack.ServiceListener() {

                @Override
                public void onSuccess(Object object) {
                    // An error body leaves the stored profile unchanged, but setMyMoments and the
                    // handler still run so the chain goes on.
                    if (!CommonUtils.isResponseError(object.toString())) {
                        CommonUtils.updateUserProfileMoments(userProfile, object.toString(), getActivity());
                    }
                    setMyMoments();
                    getMyMomentsResponseHandler();
                }

                @Override
                public void onFailure(String errMsg) {
                    // Failures and exceptions go through the same handler as success, so the feed
                    // and trending loads still follow.
                    getMyMomentsResponseHandler();
                }
            });
        } catch (BaseException baseException) {
            baseException.printStackTrace();
            getMyMomentsResponseHandler();
        }

    }

    private void getMyMomentsResponseHandler() {
        isCallMyMomentFinish = true;
        // During the first load this continues to the feed and trending requests; after a login or
        // once loaded, it goes straight to refreshing the children.
        if(vaultState == VaultState.FIRSTLOAD && !isAfterLogin ) {
            getFeedsAndTrendingWines();
        } else {
            setFragmentChilds();
        }
    }

    private void setMyMoments() {
        userProfile = getUpdateUserProfile();
        // If the profile lacks a moments list, the previous myWineMoments list is kept.
        if (userProfile != null && userProfile.getUserInfo() != null
                && userProfile.getUserInfo().getMyWineMoments() != null) {
            myWineMoments = userProfile.getUserInfo().getMyWineMoments();
        }
    }

    /**
     * Parses the stored profile JSON again on each call and refreshes isLogin as a side effect;
     * the remove* methods rely on that before reading isLogin.
     */
    public UserProfileModel getUpdateUserProfile() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
        String profileString = PreferenceManager.USER_PROFILE.getStringValue(mContext);
        userProfile = CommonUtils.convertJsonToClass(profileString, UserProfileModel.class);
        return userProfile;
    }

    public void getWineMomentsFeedData() {
        isCallMomentFeedsFinish = false;
        JsonObject momentFeedRequest = new JsonObject();
        momentFeedRequest.addProperty("keywords", "");
        try {
            showProgressDialogWineVault(true,setLoadingMessage());
            // The offset is the count of feed items loaded so far, so each chained call asks for
            // the next page; after a first page of 10 items the offset sent is "10".
            WineMomentsService.getInstance().getGetWineMomentsFeed(mContext, momentFeedRequest.toString(),
                    Integer.toString(momentsFeeds.size()), new ServiceCallBack.ServiceListener() {
                @Override
                public void onFailure(String errMsg) {
                    failToGetMomentFeeds();
                }

                @Override
                public void onSuccess(Object object) {
                    needFeedMore = false;
                    if (!CommonUtils.isResponseError(object.toString())) {
                        setMomentFeeds(object.toString());
                    }
                    
                    // Outside the first load a success only stores the feed; nothing else is
                    // triggered here.
                    if(vaultState == VaultState.FIRSTLOAD) { 
                       // This can chain several requests in a row. It stops when a page comes back
                       // empty, when the response is an error or cannot be parsed into feeds, or
                       // when enough unfiltered items exist.
                       if (needFeedMore) {
                            getWineMomentsFeedData();
                        } else {
                            isCallMomentFeedsFinish = true;
                            isFeedAndTrendingFinish();
                        }
                    }
                }
            });
        } catch (Exception exc) {
            LOG.e("ERROR", "an exception was thrown", exc);
            failToGetMomentFeeds();
        }
    }

    /**
     * The first failure retries once. Later failures during the first load mark the feed as
     * finished so the tabs are still built; otherwise the progress dialog is just hidden.
     */
    private void failToGetMomentFeeds(){
        if(!hasTriedOnceMoreGetFeed) {
            hasTriedOnceMoreGetFeed = true;
            getWineMomentsFeedData();
        }else if (vaultState == VaultState.FIRSTLOAD) {
            isCallMomentFeedsFinish = true;
            isFeedAndTrendingFinish();
        }  else {
            progressDialog(false);
        }
    }

    private void setMomentFeeds(String object) {
        WineMomentWineFeedsModel feeds = CommonUtils.convertJsonToClass(object, WineMomentWineFeedsModel.class);
        if (feeds != null) {
            List<WineMomentFeedsModel> lstMoments = feeds.getWineMomentFeeds();
            if (lstMoments != null && lstMoments.size() > 0) {
                // The raw page is added to momentsFeeds before filtering, so the count below
                // subtracts the removed items; for example, 8 loaded with 5 removed leaves 3,
                // which is below 4, so another page is fetched.
                momentsFeeds.addAll(lstMoments);
                // Filtering removes items in place from the page list taken from the parsed model.
                List<WineMomentFeedsModel> newList = removeReportedMoments(removeMyWineMoments(lstMoments));
                removeDuplicateMoments(newList);
                // The moment feeds are decoded by CommonUtils.decodeMomentFeeds.
                CommonUtils.decodeMomentFeeds(newList);
                needFeedMore = ((momentsFeeds.size() - removedMomentsFeeds.size()) < MIN_FEEDS_COUNT);
            } else {
                needFeedMore = false;
            }
        }
    }

    /**
     * Filters the list in place, and only for a logged-in user whose profile lists reported ids;
     * otherwise the list comes back unchanged.
     */
    public List<WineMomentFeedsModel> removeReportedMoments(List<WineMomentFeedsModel> list) {
        userProfile = getUpdateUserProfile();
        if (isLogin) {
            if (userProfile != null && userProfile.getUserInfo() != null) {
                List<String> reportedMomentId = userProfile.getUserInfo().getReportedMomentId();
                if (reportedMomentId != null) {
                    removeWine(list, reportedMomentId);
                }
            }
        }
        return list;
    }

    /**
     * Drops the feed items whose ids appear in the user's own moments, in place; with no moments
     * loaded the id list is empty and nothing is removed.
     */
    public List<WineMomentFeedsModel> removeMyWineMoments(List<WineMomentFeedsModel> list) {
        userProfile = getUpdateUserProfile();
        if (isLogin) {
            if (userProfile != null && userProfile.getUserInfo() != null) {
                List<String> myMoments = extractMyMomentIds(myWineMoments);
                removeWine(list, myMoments);
            }
        }
        return list;
    }

    /**
     * Iterator.remove lets items be deleted while looping without a
     * ConcurrentModificationException; each removed item is also added to removedMomentsFeeds for
     * the count in setMomentFeeds.
     */
    private void removeWine(List<WineMomentFeedsModel> list, List<String> ids){
        Iterator iterator = list.iterator();
        Object wineMomentFeed;
        while (iterator.hasNext()) {
            wineMomentFeed = iterator.next();
            if (ids.contains(((WineMomentFeedsModel) wineMomentFeed).getMomentId())) {
                removedMomentsFeeds.add(((WineMomentFeedsModel) wineMomentFeed));
                iterator.remove();
            }
        }
    }

    /**
     * Keeps the first item for each moment id, in the original order, and returns a new list
     * without changing the input; ids A, B, A give A, B. A null input gives an empty list.
     */
    public List<WineMomentFeedsModel> removeDuplicateMoments(List<WineMomentFeedsModel> list) {
        List<WineMomentFeedsModel> uniqueFeedList = new ArrayList<>();
        List<String> storedId = new ArrayList<>();
        String wineMomentFeedId;
        if (list != null) {
            for (int count = 0; count < list.size(); count++) {
                wineMomentFeedId = list.get(count).getMomentId();
                if (!storedId.contains(wineMomentFeedId)) {
                    storedId.add(wineMomentFeedId);
                    uniqueFeedList.add(list.get(count));
                }
            }
        }
        return uniqueFeedList;
    }

    /**
     * Same approach keyed on the wine id; the ints are boxed, so contains compares values with
     * equals. Each item must have a non-null wine.
     */
    public List<TrendingWinesModel> removeDuplicateTrendingWiness(List<TrendingWinesModel> list) {
        List<TrendingWinesModel> uniqueWinesList = new ArrayList<>();
        List<Integer> storedPrdId = new ArrayList<>();
        int prdId;
        if (list != null) {
            for (int count = 0; count < list.size(); count++) {
                prdId = list.get(count).getWine().getId();
                if (!storedPrdId.contains(prdId)) {
                    storedPrdId.add(prdId);
                    uniqueWinesList.add(list.get(count));
                }
            }
        }
        return uniqueWinesList;
    }

    /**
     * A null input gives an empty id list, so removeWine then removes nothing.
     */
    private List<String> extractMyMomentIds(List<MyWineMomentModel> myMoments) {
        List<String> myMomentIds = new ArrayList<String>();
        if (myMoments != null) {
            for (int count = 0; count < myMoments.size(); count++) {
                myMomentIds.add(myMoments.get(count).getMomentId());
            }
        }
        return myMomentIds;
    }

    public void getTrendingWines() {
        isCallTrendingWinesFinish = false;
        JsonObject trendingWinesrequests = new JsonObject();
        trendingWinesrequests.addProperty("keywords", "");
        try {
            showProgressDialogWineVault(true,setLoadingMessage());
            // Trending is always requested at offset 0 as a single page, with empty keywords.
            WineMomentsService.getInstance().getGetTrendingWines(mContext, trendingWinesrequests.toString(),
                    Integer.toString(0), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onFailure(String errMsg) {
                            trendingWineResponseHandler();
                        }

                        @Override
                        public void onSuccess(Object object) {
                            if (!CommonUtils.isResponseError(object.toString())) {
                                setTrendingwines(object.toString());
                            }
                            trendingWineResponseHandler();
                        }
                    });
        } catch (Exception exc) {
            LOG.e("ERROR", "an exception was thrown", exc);
            trendingWineResponseHandler();
        }
    }

    private void trendingWineResponseHandler() {
        // Only the first load waits on the trending result; later calls just update the data.
        if(vaultState == VaultState.FIRSTLOAD) {
            isCallTrendingWinesFinish = true;
            isFeedAndTrendingFinish();
        } 
    }

    private void setTrendingwines(String object) {
        // A parsed response with a trending list replaces the list wholesale. One without a list
        // leaves the current list in place.
        WineMomentTrendingWinesModel trendingWines = CommonUtils.convertJsonToClass(object.toString(), WineMomentTrendingWinesModel.class);
        if (trendingWines != null && trendingWines.getTrendingWines() != null) {
            CommonUtils.decodeTrendingWines(trendingWines);
            this.trendingWines = trendingWines.getTrendingWines();
        }
    }

    /**
     * Called by both the feed and trending paths; the tabs are built only when both flags are
     * true.
     */
    private void isFeedAndTrendingFinish() {
        if (isCallMomentFeedsFinish && isCallTrendingWinesFinish) {
            setFragmentChilds();
        }
    }

    /**
     * Returns the raw text, not the escaped and encoded form sent in requests.
     */
    public String getSearchString(){
       return wineSearchInput.getText().toString();
    }

    public void filterMomentsFeeds() {
        if(isStillActive()) {
            wineMomentFeedFragment = getMomentFeedsFragment();
            wineMomentFeedFragment.filterMomentsFeeds();
        }
    }

    /**
     * Refreshes the my-moments child in a fixed order and ends by showing its full list with an
     * empty search.
     */
    public void displayMyVaultAfterLogin() {
        if(isStillActive()) {
            wineJournalMyWineMomentsFragment = getMyWineMomentFragment();
            wineJournalMyWineMomentsFragment.getUserData();
            wineJournalMyWineMomentsFragment.getMomentsData();
            wineJournalMyWineMomentsFragment.setViewContent();
            wineJournalMyWineMomentsFragment.controlMyVaultView();
            wineJournalMyWineMomentsFragment.setMyWineMoment("");
        }
    }

    public void openLoginPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOptionMenu", true);
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        // The flag travels inside a nested bundle under "intentFromOptionMenu"; the result comes
        // back to onActivityResult with REQUEST_LOGIN.
        intent.putExtra("intentFromOptionMenu", bundle);
        startActivityForResult(intent, REQUEST_LOGIN);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                // isAfterLogin is set for any OK result with this code, but the profile is fetched
                // only if the LOGIN preference now reads true.
                isAfterLogin = true;
                if (PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
                    getUserInfoAfterLogin();
                }
            }
        }
    }

    private void getRestaurantDetails(final String restId) {     
        try {           
            showProgressDialogWineVault(true,setLoadingMessage());
            LocationService.getInstance().getRestaurantDetails(getActivity(), restId, false,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // An error body, such as the answer for the empty id when no preferred
                            // restaurant matches, is not stored as the preferred restaurant.
                            if (!CommonUtils.isResponseError(object.toString())) {
                                // The restaurant body, its id and the have-restaurant flag are
                                // stored together so they stay consistent.
                                PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), object.toString());
                                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restId);
                                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                            }
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String err) {

                        }
                    });
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }
    
    private void getUserInfoAfterLogin() {
        try {
            showProgressDialogWineVault(true,setLoadingMessage());
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onFailure(String errMsg) {
                    progressDialog(false);
                }

                @Override
                public void onSuccess(Object object) {
                    UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(object.toString(),
                            UserProfileModel.class);
                    // The profile is stored and the preferred restaurant requested only for a
                    // valid profile; the card check and hiding the progress dialog happen either
                    // way.
                    if (CommonUtils.isProfileResponseValid(userProfileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                        getRestaurantDetails(
                                getPreferredRestaurantId(userProfileModel.getUserInfo().getPreferredRestaurant()));
                    }
                    checkCardAcknowledgement();
                    progressDialog(false);
                }
            });
        } catch (BaseException baseException) {
            Log.e("ERROR", "a base exception was thrown", baseException);
        }
    }

    private void checkCardAcknowledgement() {
        // When a card acknowledgement is required and the card is not accepted, the dialog-shown
        // flag is cleared and the payment settings dialog opens.
        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) &&
                CardAcknowledgementUtils.hasNotAcceptedCard(getActivity()))  {
            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), false);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }

    /**
     * Returns the restaurant identifier of the first entry whose site id matches, ignoring case,
     * either the stored site id or the mobile-site constant; with no match or an empty list the
     * result is "". Each entry needs a non-null site id.
     */
    private String getPreferredRestaurantId(List<PreferredRestaurantModel> listPrefRestaurants) {
        String prefRestaurantId = "";
        if (listPrefRestaurants != null && !listPrefRestaurants.isEmpty()) {
            for (int i = 0; i < listPrefRestaurants.size(); i++) {
                PreferredRestaurantModel prefferedRestaurantModel = listPrefRestaurants.get(i);
                if (prefferedRestaurantModel.getSiteId().equalsIgnoreCase(
                        PreferenceManager.THE_CAPITAL_GRILLE_SIDE_ID.getStringValue(getActivity()))
                        || THECAPITALGRILLE_MOBILE_SITE.equalsIgnoreCase(prefferedRestaurantModel.getSiteId())) {
                    prefRestaurantId = prefferedRestaurantModel.getPreferredRestaurant().getRestaurantIdentifier();
                    break;
                }
            }
        }
        return prefRestaurantId;
    }
    
    public void handleVaultAlbumAfterLogin() {
        // Setting the flag first makes getMyMomentsResponseHandler refresh only the my-moments
        // child instead of reloading the feed and trending.
        isAfterLogin = true;
        getMyWineMoments();
    }

    /**
     * The delete, like and unlike calls forward to the child returned by its getter, so outside
     * the first load they reach the child that is in the pager.
     */
    public void deleteMoment(String momentId) {
        wineJournalMyWineMomentsFragment = getMyWineMomentFragment();
        wineJournalMyWineMomentsFragment.deleteDisplayedMoment(momentId);
    }

    public void momentLiked(String momentId , int likes) {
        wineMomentFeedFragment = getMomentFeedsFragment();
        wineMomentFeedFragment.momentLiked(momentId, likes);
    }

    public void momentUnliked(String momentId , int likes) {
        wineMomentFeedFragment = getMomentFeedsFragment();
        wineMomentFeedFragment.momentUnliked(momentId, likes);
    }

    public EditText getWineSearchInput() {
        return wineSearchInput;
    }

    /**
     * An unknown position leaves props null, and the analytics call is made anyway.
     */
    public void setAnalyticsForWineVault(int position) {
        String props = null;
        switch (position) {
          case TRENDING_WINES:
            props = "wine vault|trending wines";
            break;
          case WINE_MOMENTS_FEED:
            props = "Wine Vault|Shared Vault";
            break;
          case MY_WINE_MOMENTS_PAGE:
            props = "wine vault | my wine vault album";
            break;
          default:
            break;
        }
        CommonUtils.setAnalyticsForWineJournal(getContext(), props);
    }

    /**
     * Writing the preference here makes later instances use the general message, while this
     * instance keeps the value it read in onCreate.
     */
    private String setLoadingMessage() {
        String message;
        if (isNoFirstTime) {
            message = getString(R.string.wine_vault_general_progress);
        } else {
            // mark the onboarding message as shown
            PreferenceManager.WINE_JOURNAL_NO_FIRST_TIME.setBooleanValue(getActivity(), true);
            message = getString(R.string.wine_vault_onboarding_progress);
        }
        return message;
    }
}
