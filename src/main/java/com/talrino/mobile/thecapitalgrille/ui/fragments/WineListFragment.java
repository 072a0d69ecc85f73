/*
 * Shows one restaurant's wine list as a tabbed pager of categories, with a search field and a
 * results list for refined, searched or sorted wines. The restaurant comes from the arguments, a
 * detail request or saved preferences. Its wines are then read from the local database
 * (AsyncCallerGetDB), or fetched from the service and written there first (WinePairingListener,
 * then AsyncDBWriter). The parameterless mappingDBWineList then fills the category lists, and
 * setViewPager builds one WineListContentFragment per tab title from them. When a saved refine
 * model exists, refineWine runs the refine overload of mappingDBWineList on a worker thread and
 * posts the results to the UI; typed text longer than two characters queries the database directly
 * through the text watcher. Refine, sort, tab and reset state is shared with other screens through
 * PreferenceManager keys; in wine-moment mode a tapped wine is returned to the calling activity
 * instead of opening its details.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CustomPickerSwipeDialog;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SubcategoryWineListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerTabsPagerAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SortByWineSearch;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * creates and controls the view used for the wine list
 */

public class WineListFragment extends CustomFragment implements WineListContentFragment.WineListCategoryItemClickedListener, WineListContentFragment.WineListSubCategoryItemClickedListener,
        WineListContentFragment.WineListScrollerListener, View.OnClickListener, SubcategoryWineListAdapter.SubCategoryWineList {

    /**
     * Category indexes used by the switch in the refine overload of mappingDBWineList and by
     * goToRefinePage, where the current pager position is read against them, so each value must
     * match the tab at that position.
     */
    private static final int VARIETAL_LIST = 0;
    private static final int FLAVOR_LIST = 1;
    private static final int REGION_LIST = 2;
    private static final int BADGE_LIST = 3;
    private static final int FOOD_PAIRING_LIST = 4;
    /**
     * Public so other classes can refer to the half-bottle and large-format indexes.
     */
    public static final int HALF_BOOTLE_LIST = 5;
    public static final int LARGE_FORMAT_LIST = 6;
    /**
     * Argument key that marks wine-moment mode. getAllFragments also puts it into every tab's
     * bundle while that mode is active.
     */
    private static final String FROM_WINE_MOMENT = "fromWineMoment";
    /**
     * Restaurant number used in wine-moment mode. requestDatabaseWine then calls getAllWineList,
     * and AsyncDBWriter stores that response under this number, so isDBExist and every DB lookup
     * use the same key.
     */
    private static final String RESTAURANT_ALL_WINES = "0";
    /**
     * Tab title matched case-insensitively in getAllFragments. It is also passed twice into the
     * badge overload of getWineListAfterRefine in setBadgeList.
     */
    private static final String POINT_CLUB = "90 POINT CLUB";
    /**
     * Markers read by prepareResultKey: a key whose first character is "1" or "2" joins the
     * numeric group, and a key containing "MV" or equal to "NV" (ignoring case) joins the MV/NV
     * group.
     */
    public static final String MV_STR = "MV", NV_STR = "NV", ONE_STR = "1", TWO_STR = "2";
    private static final String WINE_LIST = "Wine List";
    /**
     * Named zero. It is the tab selected after a reset in setViewPager and the length threshold
     * that shows the clear button in onTextChanged.
     */
    private static final int reset = 0;
    /**
     * mDefaultContent is the tab to show and indexes wineListCategories for analytics.
     * currentState is the selected page and decides which tab gets the "displayed" content
     * description. The refine setters write currentStateBack with their category index.
     */
    private int mDefaultContent = 0, currentState = 0, tempState = 0, currentStateBack = 0;
    /**
     * restaurantNumber keys every WineListDBSource query. restaurantDetails keeps the raw JSON
     * behind restaurantDetail so it can be saved back to RESTAURANT_PREFERED.
     */
    private String restaurantNumber = "", restaurantDetails;
    private RestaurantDetail restaurantDetail = null;
    /**
     * Four Booleans that start as null. Arrays.asList gives a fixed-size view, so the ArrayList
     * copy is needed only if elements are added or removed; onCreateView sets every entry to
     * false.
     */
    private List<Boolean> statusRequest = new ArrayList<>(Arrays.asList(new Boolean[4]));

    /**
     * Cached root view. onCreateView inflates and wires the views only while this is null, so a
     * return from the back stack reuses the same view hierarchy and field references.
     */
    private View rootView;
    private String category;
    private ListView mResultList;
    private SubcategoryWineListAdapter mResultAdapter;
    /**
     * Refine model read from REFINE_DATA in each onCreateView. While it is non-null, the fragment
     * shows the flat results list instead of the category tabs, and search and sort queries
     * include its filters.
     */
    private RefineModel mRefineModel;
    /**
     * Pager adapter. setViewPager reuses it once created; a restaurant change in onResume sets it
     * to null.
     */
    private WineLockerTabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    private TabLayout mSlidingTabLayout;
    private LinearLayout mRestaurantLayout, mCategoryLayout, mResultLayout, mZeroLayoutOutside, mZeroLayoutWineMoment, mSearchWineList,
            mNoResultLayoutSeparator, mButtonSection, clearTextSearchImageBtn, mSortByLayout;
    private LinearLayout mRefineBtn, mRefineBtnSmall;
    private TextView mLocation, mResultLabel, mResultLabelZero;
    private EditText wineSearchInput;
    /**
     * True while the search text is longer than two characters. goToRefinePage uses it to choose
     * between sending the tab data and sending the ids of the current search results.
     */
    private boolean isFromSearch = false;
    /**
     * The category lists below are filled by mappingDBWineList or by the refine setters, often on
     * a worker thread. They are read on the UI thread by getAllFragments and goToRefinePage.
     */
    private List<String> varietalItems;
    private List<String> flavorItems;
    private List<String> regionItems;
    private List<String> foodPairingItems;
    private List<WinesModel> badgesItems;
    private List<WinesModel> largeFormatItems;
    private List<WinesModel> halfBottlesItems;
    /**
     * Backing list of mResultAdapter. Callers clear and refill it in place, then call
     * notifyDataSetChanged.
     */
    private List<WinesModel> wineList;
    /**
     * Wines currently shown as results. The refine setters and search methods replace it with the
     * list returned by WineListDBSource.
     */
    private List<WinesModel> resultsData;
    /**
     * The last refine result. The refine setters point it at the same list as resultsData;
     * refineAfterTypeTwoCharacter resets it to an empty list, and setPreviewDataBackPressed
     * replays it.
     */
    private List<WinesModel> tempResultsData;
    private List<String> wineListCategories;
    /**
     * Parsed service response that AsyncDBWriter writes into the database.
     */
    private WineServiceModel mWines;
    /**
     * Set to "true" by refineWine and setSortByCategory. setTalrinoAnalytics reports "Refined" as
     * "Yes" whenever it is non-empty.
     */
    String sortBy = "";
    private WineListDBSource wineListDBSource;
    /**
     * Set at the end of setViewPager. Both refine buttons ignore clicks until it is true, because
     * goToRefinePage reads category lists that are loaded before that point.
     */
    private boolean isDataAlreadySetup = false;
    /**
     * Wine-moment mode, taken from the arguments. It switches item taps to return a result, hides
     * the refine button and header, and loads all wines instead of one restaurant's.
     */
    boolean fromMyWineMoment = false;
    /**
     * Chooses the analytics values in setTalrinoAnalytics. It is true after a tap in the search
     * results list and false after a tap in a category tab.
     */
    boolean isWineSearch = false;
    /**
     * Set in onResume when no refine model exists. onWineListCategoryItemClicked then reuses
     * REFINE_DATA_NEW, and refineAfterTypeTwoCharacter refills the adapter.
     */
    private boolean isFromPopBackStage = false;
    /**
     * True when the current result count is zero or one. setButtonWLResult then dims and disables
     * the small refine button.
     */
    private boolean isResultDataZero = false;
    private boolean isButtonSmall = false;
    /**
     * Whether a sort choice is active. onCreateView reapplies setSortByCategory with
     * categoryPosition when it is true.
     */
    private boolean isSortBy = false;
    /**
     * Set once a search runs on top of a refine model. setSortByCategory then re-runs the text
     * search instead of the refine mapping.
     */
    private boolean isRefineAndSearch = false;
    /**
     * SQL ORDER BY fragment for the chosen sort, for example "region ASC". getCategoryWine passes
     * it in place of the category column.
     */
    private String sortByCategory = "";
    /**
     * keyword holds a deep-link search term applied once in setViewPager. searchText mirrors the
     * search field after each edit and feeds every DB search.
     */
    private String keyword,searchText = "";
    /**
     * Result-label keys gathered by prepareResultKey. setPreviewDataBackPressed replays them when
     * the refined results are restored.
     */
    private List<String> resultKeyList = new ArrayList<>();
    private List<String> resultPriceKeyList = new ArrayList<>();

    private CustomSelectableFontTextView mSortByHintText;
    private CustomPickerSwipeDialog mSortByDialog;
    private ImageView mSortByArrow;
    /**
     * Saved sort choice from SORT_BY_CATEGORY. refineWine reads it to restore the sort hint and
     * the ORDER BY fragment.
     */
    private SortByWineSearch sortByModel;
    /**
     * Set by goToLocationFinder and consumed by the next onResume, which restarts the screen if
     * the chosen restaurant changed.
     */
    private boolean changeLocation = false;
    /**
     * Position picked in the sort dialog. onCreateView reuses it to reapply the sort on the next
     * view creation.
     */
    private int categoryPosition;

    /**
     * this callback is used when a category item is clicked
     */
    @Override
    public void onWineListCategoryItemClicked(int pos, String subCategoryName,
                                              String defaultSelected, String categoryName) {
        // Builds the bundle for the subcategory screen: restaurant detail as JSON, names, position
        // and the wine-moment flag. The refine query sent comes from the live refine model if
        // there is one. Otherwise it is the saved REFINE_DATA_NEW query, but only when returning
        // from the back stack; in every other case it is an empty string, so the subcategory shows
        // unrefined wines.
        CommonUtils.hideSoftKeyboard(getActivity());
        Bundle bundle = new Bundle();
        // Stores which button layout is active (small result buttons or the full refine button)
        // before this screen is left.
        PreferenceManager.BUTTON_VIEW_ACTIVE.setBooleanValue(getActivity(), isButtonSmall);
        String restaurantJson = CommonUtils.convertClassToJson(restaurantDetail);
        bundle.putString("subcategory_name", subCategoryName);
        bundle.putString("restaurantNumber", restaurantJson);
        bundle.putString("categoryName", categoryName);
        bundle.putInt("selected_subcategory", pos);
        bundle.putBoolean("fromWineMoment",fromMyWineMoment);
        if (mRefineModel != null) {
            bundle.putString("queryFromRefine", mRefineModel.getAttributeQuery());
        } else {
            RefineModel temp = CommonUtils.convertJsonToClass(
                    PreferenceManager.REFINE_DATA_NEW.getStringValue(getActivity()),
                    RefineModel.class);
            if (isFromPopBackStage && temp != null) {
                bundle.putString("queryFromRefine", temp.getAttributeQuery());
            } else {
                bundle.putString("queryFromRefine", "");
            }
        }
        sendNavigationData(FragmentNavigation.WINE_LIST_CATEGORY_ITEM, bundle);
    }

    @Override
    public void onWineListSubCategoryItemClicked(int pos, WinesModel modelWine, String categoryName) {
        // In wine-moment mode a tap ends the activity with the chosen wine. In every other case it
        // opens the wine detail screen and records analytics first.
        if (!fromMyWineMoment) {
            CommonUtils.hideSoftKeyboard(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("restaurantNumber", CommonUtils.convertClassToJson(restaurantDetail));
            bundle.putInt("wineItemId", modelWine.getWineID());
            bundle.putInt("genomeWineId", modelWine.getGenomeWineID());
            bundle.putInt("selectedSubCategory", pos);
            bundle.putString("category", category);
            // Cleared before the analytics call, so the Classification value comes from the
            // current tab title rather than "Not Applicable".
            isWineSearch = false;
            setTalrinoAnalytics(modelWine);
            sendNavigationData(FragmentNavigation.WINE_LIST_SUBCATEGORY_ITEM, bundle);
        } else {
            goBackToCreateWineMoment(modelWine);
        }
    }

    private void setTalrinoAnalytics(WinesModel modelWine) {
        // The same map goes to both analytics calls. Item is name plus vintage, so a name
        // "Reserve" with vintage "2015" gives "Reserve 2015".
        HashMap map = new HashMap<>();
        map.put("tcg.wineListDetails.Item", modelWine.getName() + " " + modelWine.getVintage());
        // Classification is the tab title at mDefaultContent, fully capitalized, so "FOOD
        // PAIRINGS" becomes "Food Pairings". Search taps report "Not Applicable".
        map.put("tcg.wineListDetails.Classification", isWineSearch ? "Not Applicable" : WordUtils.capitalizeFully((wineListCategories.get(mDefaultContent))));
        map.put("tcg.wineListDetails.Refined", (sortBy != null && !"".equalsIgnoreCase(sortBy)) ? "Yes" : "No");
        map.put("tcg.wineListDetails.ItemCategory", !isWineSearch ? modelWine.getVarietalName() : "Not Applicable");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("View Wine List Item Details", map);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "View Wine List Item Details", map);
    }

    /**
     * this method is used to pass data to create wine moment
     * @param winesModel data
     */
    private void goBackToCreateWineMoment(WinesModel winesModel) {
        // Returns the wine as JSON under "winesModel" with RESULT_OK and closes the activity. For
        // service data loaded in this mode, setWineModelValidator has already copied the genome id
        // into wineID.
        Intent intent = new Intent();
        intent.putExtra("winesModel", CommonUtils.convertClassToJson(winesModel));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * this method is a fragment override
     * @param inflater used by this method to get fragment object information
     * @param container used by this method to set view object to a container
     * @param savedInstanceState keeps the state of the parent activity
     * @return Fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both models are read from preferences on every view creation, so a refine or sort chosen
        // on another screen is picked up when this screen returns.
        mRefineModel = CommonUtils.convertJsonToClass(PreferenceManager.REFINE_DATA.getStringValue(getActivity()), RefineModel.class);
        sortByModel = CommonUtils.convertJsonToClass(PreferenceManager.SORT_BY_CATEGORY.getStringValue(getActivity()), SortByWineSearch.class);
        // Resets all four request flags to false; before this they are null.
        Collections.fill(statusRequest, false);
        wineListDBSource = WineListDBSource.getInstance(getActivity());
        // Views are looked up and listeners attached only on the first inflation. The steps after
        // this block run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wine_list, container, false);
            LinearLayout mLayoutWineList = (LinearLayout) rootView.findViewById(R.id.wine_list_fragment_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.wine_list_pager);
            mSlidingTabLayout = (TabLayout) rootView.findViewById(R.id.wine_list_tabs);
            mCategoryLayout = (LinearLayout) rootView.findViewById(R.id.category_layout);
            mResultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);
            mNoResultLayoutSeparator = (LinearLayout) rootView.findViewById(R.id.empty_result_separator_layout);
            mResultLabel = (TextView) rootView.findViewById(R.id.result_label);
            mResultLabelZero = (TextView) rootView.findViewById(R.id.result_label_zero);
            mResultList = (ListView) rootView.findViewById(R.id.result_list);
            mRefineBtn = (LinearLayout) rootView.findViewById(R.id.refineBtn);
            mRestaurantLayout = (LinearLayout) rootView.findViewById(R.id.restaurant_layout);
            mSearchWineList = (LinearLayout) rootView.findViewById(R.id.search_wine_list_container);
            mRefineBtn.setOnClickListener(this);
            wineSearchInput = (EditText) rootView.findViewById(R.id.search_wine_list);
            mZeroLayoutOutside = (LinearLayout) rootView.findViewById(R.id.zero_result_outside);
            mZeroLayoutWineMoment = (LinearLayout) rootView.findViewById(R.id.zero_result_outside_wine_moment);
            final LinearLayout mResetbtn = (LinearLayout) rootView.findViewById(R.id.resetbtn);
            mResetbtn.setOnClickListener(this);
            mRefineBtnSmall = (LinearLayout) rootView.findViewById(R.id.refine_button);
            mRefineBtnSmall.setOnClickListener(this);
            mButtonSection = (LinearLayout) rootView.findViewById(R.id.button_content);
            final TextView mChangeLocation = (TextView) rootView.findViewById(R.id.change_location_btn);
            mChangeLocation.setOnClickListener(this);
            mChangeLocation.setContentDescription(getActivity().getResources().getString(R.string.talk_change_location));
            final ImageView mChangeLocationArrow = (ImageView) rootView.findViewById(R.id.change_location_arrow);
            mChangeLocationArrow.setOnClickListener(this);
            mLocation = (TextView) rootView.findViewById(R.id.location);
            clearTextSearchImageBtn = (LinearLayout) rootView.findViewById(R.id.img_clear_text);
            clearTextSearchImageBtn.setOnClickListener(this);
            mSortByHintText = rootView.findViewById(R.id.hint_text_sorting_by);
            mSortByLayout = (LinearLayout) rootView.findViewById(R.id.sort_by_wine_search);
            mSortByLayout.setOnClickListener(this);
            mSortByArrow = rootView.findViewById(R.id.sort_by_arrow);
            mSortByArrow.setOnClickListener(this);
            CommonUtils.setupUI(getActivity(), mLayoutWineList);
            // Builds the spoken description from the hint plus the hint explanation.
            // afterTextChanged later rebuilds it with the typed text instead.
            wineSearchInput.setAccessibilityDelegate(
                    CommonUtils.getAccessibilityDelegate(
                            String.format(getActivity().getResources().getString(R.string.talk_wine_search_field),
                                    wineSearchInput.getHint() + ", " +
                                            getActivity().getResources().getString(
                                                    R.string.talk_wine_search_field_hint))));
            // Loads the restaurant and its wines only when no refine model exists. When one
            // exists, refineWine below does the loading instead.
            if (mRefineModel == null) {
               setArgumentDetails();
            }
        }
        // These steps run on every onCreateView. They reload the tab titles, install a new empty
        // adapter, apply any pending refine, and reapply the saved sort.
        setWineListDataToLocalStorage();
        setWineListAdapter();
        refineWine();
        // isSortBy here is the value restored by refineWine from the saved sort model, or the
        // value left by an earlier sort choice.
        if (isSortBy) {
            setSortByCategory(categoryPosition, isSortBy);
        }
        setWineMomentView();
        return rootView;
    }

    /**
     * this method is used to set the wine list data to the local storage
     */
    private void setWineListDataToLocalStorage() {
        // Tab titles come from R.array.wine_list_title. getAllFragments creates one fragment per
        // entry and matches the entries by name.
        wineListCategories = getWineListCategories();
        // Marks the category level as active and the subcategory level as inactive in shared
        // preferences.
        PreferenceManager.IS_FROM_CATEGORY.setBooleanValue(getActivity(), true);
        PreferenceManager.IS_FROM_SUBCATEGORY.setBooleanValue(getActivity(), false);
    }

    /**
     * this method is used to set the list adapter and its view
     */
    private void setWineListAdapter() {
        // A fresh list and adapter replace the old ones on each call. The text watcher and mapping
        // methods mutate wineList and then notify this adapter.
        wineList = new ArrayList<>();
        mResultAdapter = new SubcategoryWineListAdapter(getActivity(), fromMyWineMoment);
        mResultAdapter.appendData(wineList, true);
        mResultAdapter.setListener(this);
        mResultList.setAdapter(mResultAdapter);
    }

    /**
     * this method is used to refine the wine lock item in result list
     */
    private void refineWine() {
        // Runs only when a refine model was saved. It restores the restaurant, switches to the
        // results layout, restores the sort, and queries the database on a worker thread.
        if (mRefineModel != null) {
            progressDialogWinelist(true);
            sortBy = "true";
            restaurantDetails = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
            restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                    restaurantDetails, RestaurantDetail.class);
            // Uses the saved restaurant detail when it parses. Otherwise it falls back to the
            // refine model's restaurant name and the RESTAURANT_ID preference.
            if (restaurantDetail != null) {
                setWLRestaurantNameDisplay();
                restaurantNumber = restaurantDetail.getRestaurantNumber();
            } else {
                mLocation.setText(mRefineModel.getRestaurantName());
                restaurantNumber = PreferenceManager.RESTAURANT_ID.getStringValue(getActivity());
            }
            // The refined category becomes the default tab and is saved to CURRENT_TAB, which
            // setViewPager reads when it selects the page.
            mDefaultContent = mRefineModel.getCurrentCategoryIndex();
            PreferenceManager.CURRENT_TAB.setIntegerValue(getActivity(), mRefineModel.getCurrentCategoryIndex());
            // The saved refine is consumed here. A later onCreateView reads null from REFINE_DATA
            // unless it is written again.
            PreferenceManager.REFINE_DATA.setStringValue(getActivity(), null);
            setWLButtonDisplay(true);
            // A saved sort turns the category column passed to the DB into its ORDER BY fragment.
            // Without an active sort, sortByCategory is cleared.
            if (sortByModel != null) {
                isSortBy = sortByModel.isSortBy();
                String getSortByCategory = sortByModel.getCategory();
                if (isSortBy) {
                    mSortByHintText.setText(getSortByCategory);
                    sortByCategory = sortByModel.getSortByQuery();
                } else {
                    sortByCategory = "";
                }
            }
            // The DB queries run off the main thread. The refine overload of mappingDBWineList
            // then posts the view updates back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mappingDBWineList(mRefineModel, isSortBy, sortByCategory);
                }
            }).start();
        }
    }

    /**
     * this method is used to get the wine list category titles
     * @return wineList as a list
     */
    private List<String> getWineListCategories() {
        return Arrays.asList(getResources().getStringArray(R.array.wine_list_title));
    }

    /**
     * this method callback is used to prepare the key for displaying result of wine search
     * @param data data model
     * @param resultsData the result data
     */
    private void prepareResultKey(List<String> data, List<WinesModel> resultsData, List<String>
            priceKeyList) {
        // Builds the results label from the search text, the refine keys and a price range, and
        // writes it to both the normal and the zero-result label.
        StringBuilder mvString = new StringBuilder();
        StringBuilder stringNo = new StringBuilder();
        StringBuilder stringAlpha = new StringBuilder();
        StringBuilder stringNumeric = new StringBuilder();
        String toBeCapitalized = searchText;
        // Splits the search text on runs of whitespace, so "  pinot   noir " gives ["pinot",
        // "noir"].
        String[] strArray = toBeCapitalized.trim().split("\\s+");
        String digit = "", key = "", other = "",text = "",price = "";
        boolean containMVNV = false;
        // Keys are sorted by String.compareTo, so digits come before capitals and capitals before
        // lower case. For example, ["Red", "2010", "MV"] becomes ["2010", "MV", "Red"].
        if (data != null && !data.isEmpty()) {
            Collections.sort(data, new Comparator<String>() {
                @Override
                public int compare(String mFirst, String mSecond) {
                    return mFirst.compareTo(mSecond);
                }
            });
            for (int e = 0; e < data.size(); e++) {
                // Every key is appended to resultKeyList, including blank ones, unless the keys
                // are read from resultKeyList itself. setPreviewDataBackPressed later replays that list.
                if (data != resultKeyList) {
                    resultKeyList.add(data.get(e));
                }
                String temp = data.get(e).trim();
                if (!CommonUtils.isEmptyTextOrNull(temp)) {
                    // Each non-blank key is quoted and appended to one of three groups by its
                    // first character or its MV/NV content. Each group keeps a running string, so
                    // the last append holds the whole group.
                    String tempLoop = Character.toString(temp.charAt(0));
                    if (ONE_STR.equalsIgnoreCase(tempLoop) || TWO_STR.equalsIgnoreCase(tempLoop)) {
                        stringNumeric.append("\"" + data.get(e) + "\" ");
                        digit = stringNumeric.toString();
                        containMVNV = false;
                    } else if (temp.contains(MV_STR) || NV_STR.equalsIgnoreCase(temp)) {
                        mvString.append("\"" + data.get(e) + "\" ");
                        key = mvString.toString();
                        containMVNV = true;
                    } else {
                        stringAlpha.append("\"" + data.get(e) + "\" ");
                        other = stringAlpha.toString();
                        containMVNV = false;
                    }
                }
            }
            // containMVNV holds the result for the last non-blank key only. The MV/NV group is
            // added only when that key fell into it: ["2010", "MV"] gives "\"2010\" \"MV\" ",
            // while ["MV", "Red"] gives just "\"Red\" ".
            if (containMVNV) {
                text = other + digit + key;
            } else {
                text = other + digit;
            }
        }
        // Every price key is recorded in resultKeyList, and the label uses the first two entries
        // as the range, so ["20", "80"] gives "\"$20 to $80\"".
        if (priceKeyList != null && !priceKeyList.isEmpty()){
            for (int i=0; i<priceKeyList.size(); i++){
                resultKeyList.add(priceKeyList.get(i));
                price = "\"$" + priceKeyList.get(0) + " to $" + priceKeyList.get(1) + "\"";
            }
        }
        for (int i = 0; i < strArray.length; i++) {
            stringNo.append("\"" + WordUtils.capitalize(strArray[i]) + "\" ");
        }
        // Count wording: 0 gives "0 Results found for ", 1 gives "1 Result found for ", more than
        // one with a refine model whose attribute query is empty gives, for example, "5 Result
        // found ", and other counts give, for example, "5 Results found for ".
        String sample = "";
        if (resultsData.isEmpty()) {
            sample = resultsData.size() + " Results found for ";
        } else if (resultsData.size() == 1) {
            sample = resultsData.size() + " Result found for ";
        } else if (mRefineModel != null && "".equalsIgnoreCase(mRefineModel.getAttributeQuery())) {
            sample = resultsData.size() + " Result found ";
        } else {
            sample = resultsData.size() + " Results found for ";
        }
        // With a refine model, the label shows the capitalized search text when there is one, then
        // the key text and the price. For example, 3 results for "pinot noir" with key "Red" gives
        // "3 Results found for \"Pinot Noir\" \"Red\" ".
        if (mRefineModel != null) {
            if (searchText.length()!=0 && searchText!=null && !"".equalsIgnoreCase(searchText)) {
                mResultLabel.setText(sample  + "\"" + WordUtils.capitalize(searchText) + "\" " + text + price);
                mResultLabelZero.setText(sample + "\"" +  WordUtils.capitalize(searchText) + "\" " + text + price);
            } else {
                mResultLabel.setText(sample + " " + text + price);
                mResultLabelZero.setText(sample + " " + text + price);
            }
        } else {
            // Without a refine model, only the search text is quoted, so "merlot" with 4 results
            // gives "4 Results found for \"Merlot\"".
            mResultLabel.setText(sample + "\"" + WordUtils.capitalize(searchText) + "\"");
            mResultLabelZero.setText(sample + "\"" + WordUtils.capitalize(searchText) + "\"");
        }
    }

    /**
     * this method is a fragment override
     * @return the title of the activity
     **/
    @Override
    protected String getActivityTitle() {
        // Title text shown for this screen.
        return getString(R.string.wine_list_header_title);
    }

    /**
     * this method is a fragment override
     * @return the string resource which is set to the title
     */
    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    /**
     * this method is a fragment override
     * @return the id used for to display the activity image
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * this method is a fragment override
     * @return a boolean used for centers the title
     */
    @Override
    protected boolean shouldTitleCenter() {
        // Asks the host to center the title.
        return true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the bundle after super has filled it, so nothing saved by this fragment or its
        // base class reaches a recreated instance.
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * this method is a fragment override which is triggered everytime this
     * fragment is called / activated
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRefineModel == null) { // if no refine happened
            isFromPopBackStage = true;
            viewPager.setCurrentItem(mDefaultContent); // sets the tab to the default content / or last active tab
            if (fromMyWineMoment) { // if user wants to browse wine list and pick one from the page
                setWineMomentView();
            }
        }
        // goToLocationFinder sets changeLocation before the location screen opens, so this block
        // runs on the first resume after that screen closes.
        if (changeLocation){ //check location was changed
            changeLocation = false;
            restaurantDetails = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
            restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                    restaurantDetails, RestaurantDetail.class);
            if (restaurantDetail != null) {
                String number = restaurantDetail.getRestaurantNumber();
                // Only a different restaurant number restarts the screen. Picking the same
                // restaurant again keeps the current tabs, search and refine state.
                if (!number.equalsIgnoreCase(restaurantNumber)) {
                    restaurantNumber = number;
                    mAdapter = null;
                    wineSearchInput.setText("");
                    mButtonSection.setVisibility(View.GONE);
                    mZeroLayoutOutside.setVisibility(View.GONE);
                    mNoResultLayoutSeparator.setVisibility(View.GONE);
                    // Refine, sort and tab preferences are cleared first, so the new
                    // WineListActivity starts on a plain wine list for the new restaurant.
                    clearAllDataInLocalStorage();
                    startActivity(new Intent(getActivity(), WineListActivity.class));
                    getActivity().finish();
                }
            }
        }
        // On every resume: report the screen, lock the side drawer closed, show the header and
        // search bar, then let setWineMomentView hide the header again in wine-moment mode.
        TalrinoAnalyticUtils.setStateAnalytic(WINE_LIST);
        getmDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        mRestaurantLayout.setVisibility(View.VISIBLE);
        mSearchWineList.setVisibility(View.VISIBLE);
        setWineMomentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text watcher is attached here rather than in onCreateView, and goToRefinePage
        // removes it before leaving for a search refine.
        wineSearchInput.addTextChangedListener(textWatcher);

        wineSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // A null event comes from the IME action itself. In that case, and for the search
                // action or Enter key-down, the keyboard is hidden and the event consumed; other
                // actions fall through to the default handling.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        CommonUtils.hideSoftKeyboard(getActivity());
                        return true;
                    }
                }
                return false;
            }
        });

        mResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The restaurant header shows only while the first row is visible. Once the list
                // moves past it, the header hides and the keyboard closes.
                if (mResultList.getFirstVisiblePosition() == 0) {
                    mRestaurantLayout.setVisibility(View.VISIBLE);
                } else {
                    mRestaurantLayout.setVisibility(View.GONE);
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
                setWineMomentView();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * this method overrides to set to a click listener to the refine button
     */
    private void setClick() {
        // Restores the large refine button's listener, which error paths and small result sets set
        // to null.
        mRefineBtn.setOnClickListener(this);
    }

    /**
     * Drives the live search. Edits longer than two characters query the database through
     * refineAfterTypeTwoCharacter, and shorter text restores the tabs or the refined results
     * through refineBeforeTypeTwoCharacter.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // charSequence here is the text before the edit, so the shown results are emptied only
            // when the previous text was longer than two characters.
            if (charSequence.length() > 2) {
                wineList.clear();
                mResultAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The clear button shows for any non-empty text while the field is visible.
            if ((charSequence.length() > reset) && (wineSearchInput.getVisibility() == View.VISIBLE)) {
                clearTextSearchImageBtn.setVisibility(View.VISIBLE);
            } else {
                clearTextSearchImageBtn.setVisibility(View.GONE);
            }
            // Each keystroke re-enables the large refine button. refineAfterTypeTwoCharacter may
            // disable it again when a search returns one or no results.
            mRefineBtn.setAlpha(1.0F);
            setClick();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The spoken description is rebuilt with the current text on every change.
            wineSearchInput.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(
                    String.format(getActivity().getResources().getString(R.string.talk_wine_search_field), editable.toString()) +
                            getActivity().getResources().getString(R.string.talk_wine_search_field_hint)
            ));
            searchText = editable.toString();
            // For example, typing "mer" (three characters) runs a search, and deleting back to
            // "me" restores the previous view.
            if (searchText.length() > 2 && !CommonUtils.isEmptyTextOrNull(searchText)) {
                refineAfterTypeTwoCharacter(editable);
            } else {
                refineBeforeTypeTwoCharacter(editable);
            }
        }
    };

    /**
     * this method is used to set the data to the argument details
     */
    public void setArgumentDetails() {
        // Three paths: arguments with restaurant data fetch the restaurant details; a pending
        // reset reloads the local database with the tab reset; otherwise the DB is read if it
        // exists for the restaurant, or the wines are requested from the service.
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(FROM_WINE_MOMENT)) { //check passing details is from wine moment
                fromMyWineMoment = args.getBoolean(FROM_WINE_MOMENT);
                // Clearing args sends wine-moment entry down the preference branch below instead
                // of the restaurant-argument branch.
                args = null;
            }
        }
        if (args != null) {
            String myRestaurantId = args.getString("restaurantId");
            restaurantNumber = args.getString("restaurantNumber");
            String restaurantName = args.getString("restaurantName");
            // This branch expects "restaurantName" in the arguments; it is upper-cased for display
            // before the details are requested.
            mLocation.setText(restaurantName.toUpperCase());
            getRestaurantDetailData(myRestaurantId);
        } else {
            // Restores the restaurant from RESTAURANT_PREFERED when no detail is held yet. If that
            // fails, restaurantNumber stays at its previous value.
            if (restaurantDetail == null) {
                restaurantDetails = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
                restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                        restaurantDetails, RestaurantDetail.class);
            }
            if (restaurantDetail != null) {
                restaurantNumber = restaurantDetail.getRestaurantNumber();
                setWLRestaurantNameDisplay();
            }
            // Set by resetButtonClicked before the activity restarts. The flag is cleared right
            // away, so only the first load after a reset takes this path.
            if (PreferenceManager.IS_RESET.getBooleanValue(getActivity())) {
                mDefaultContent = currentState;
                if (CommonUtils.isEmptyTextOrNull(restaurantNumber)) {
                    restaurantNumber = PreferenceManager.RESTAURANT_ID.getStringValue(getActivity());
                }
                PreferenceManager.IS_RESET.setBooleanValue(getActivity(), false);
                progressDialogWinelist(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a plain thread. Views are touched only through runOnUiThread,
                        // and only while the fragment is still attached.
                        mappingDBWineList();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTabAndRefineButton();
                                    setViewPager();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // In wine-moment mode, all-wines data stored under "0" is used instead of a
                // restaurant's list.
                restaurantNumber = fromMyWineMoment ? RESTAURANT_ALL_WINES : restaurantNumber;
                if (CommonUtils.isDBExist(restaurantNumber, getActivity())) {
                    new AsyncCallerGetDB().execute();
                } else {
                    requestDatabaseWine();
                }
            }
        }
    }

    /**
     * true shows the results layout with the small refine and sort buttons; false shows the
     * category tabs with the large refine button. isButtonSmall records the choice for
     * onWineListCategoryItemClicked.
     */
    private void setWLButtonDisplay(boolean showSmall) {
        if (showSmall) {
            mCategoryLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            mRefineBtn.setVisibility(View.GONE);
            mButtonSection.setVisibility(View.VISIBLE);
            isButtonSmall = true;
        } else {
            mCategoryLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            mRefineBtn.setVisibility(View.VISIBLE);
            mButtonSection.setVisibility(View.GONE);
            isButtonSmall = false;
        }
        setWineMomentView();
    }

    /**
     * This method is responsible for displaying name of the resturant in the page.
     */
    private void setWLRestaurantNameDisplay() {
        // Shows the restaurant name in upper case with a spoken description. The host activity
        // must be a WineListActivity for the drawer refresh cast below.
        if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getName())) {
            mLocation.setText(restaurantDetail.getName().toUpperCase());
            mLocation.setContentDescription(mLocation.getText() + ". " + String.format(getActivity().getResources().getString(
                    R.string.talk_wine_list_location), mLocation.getText()));
            ((WineListActivity) getActivity()).refreshNavigationDrawerAdapter();
        }
    }

    /**
     * This method is responsible for getting restaurant details.
     */
    public void getRestaurantDetailData(String restaurantID) {
        // Tabs and the refine button stay hidden until a DB load finishes and
        // showTabAndRefineButton runs.
        hideTabAndRefineButton();
        try {
            progressDialog(true);
            LocationService.getInstance().getRestaurantDetails(getActivity(), restaurantID, false,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // On success the raw JSON and the parsed detail are both kept, so
                            // WinePairingListener can save them to preferences later.
                            try {
                                restaurantDetails = object.toString();
                                restaurantDetail = CommonUtils.convertResponseStringToJsonClass(getActivity(),
                                        object.toString(), RestaurantDetail.class);
                                checkRestaurantDetailData(object);
                            } catch (Exception e) {
                                Log.e("ERROR","an exception was thrown", e);
                                CommonUtils.showServiceOffDialog(getActivity());
                                progressDialog(false);
                                getActivity().finish();
                            }
                        }

                        /** 
                         * check data is null or not
                         * @param object restaurant detail data 
                         */
                        private void checkRestaurantDetailData(Object object) {
                            // When the detail parses, it is saved as the preferred and current
                            // restaurant before the wines load. With no restaurant number, the
                            // spinner stops and nothing loads.
                            if (restaurantDetail != null) {
                                PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(),
                                        object.toString());
                                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                                PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                                setWLRestaurantNameDisplay();
                                if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestaurantNumber())) {
                                    restaurantNumber = restaurantDetail.getRestaurantNumber();
                                    progressDialog(false);
                                    if (CommonUtils.isDBExist(restaurantNumber, getActivity())) {
                                        new AsyncCallerGetDB().execute();
                                    } else {
                                        requestDatabaseWine();
                                    }
                                } else {
                                    progressDialog(false);
                                }
                            } else {
                                progressDialog(false);
                                // If the detail did not parse, the wines load using the restaurant
                                // number already taken from the arguments.
                                if (CommonUtils.isDBExist(restaurantNumber, getActivity())) {
                                    new AsyncCallerGetDB().execute();
                                } else {
                                    requestDatabaseWine();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            // A failed detail request reports an error, shows the service dialog
                            // and closes the activity.
                            progressDialog(false);
                            CommonUtils.setAnalyticsForUsageError(WINE_LIST, "Wine List service error", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                            getActivity().finish();
                        }
                    });
        } catch (Exception e) {
            Log.e("ERROR","an exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError(WINE_LIST, "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            getActivity().finish();
        }
    }

    private void setViewPager() {
        // Returns early when the fragment is detached, because the pager, adapter and resources
        // all need a context.
        if (getContext() == null){
            return;
        }
        if (wineListCategories != null && viewPager != null) {
            // The tab comes from CURRENT_TAB, or tab 0 when a reset is pending.
            Boolean isReset = PreferenceManager.IS_RESET.getBooleanValue(getActivity());
            mDefaultContent = PreferenceManager.CURRENT_TAB.getIntegerValue(getActivity());
            // The adapter and its tab fragments are built once from the category lists current at
            // that time. Later calls reuse them until mAdapter is set to null.
            if (mAdapter == null) {
                mAdapter = new WineLockerTabsPagerAdapter(getChildFragmentManager(), getAllFragments(), wineListCategories);
            }
            viewPager.setAdapter(mAdapter);
            int tabPosition = mDefaultContent;
            currentState = tabPosition;
            if (isReset) {
                viewPager.setCurrentItem(reset);
            } else {
                viewPager.setCurrentItem(tabPosition);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    // A page change updates the selected state, so the spoken descriptions follow
                    // the current tab.
                    tempState = i;
                    currentState = i;
                    setTabItemContentDescription();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any swipe clears the refine state saved for subcategories, shows the header
                    // and search bar again, and closes the keyboard.
                    mRestaurantLayout.setVisibility(View.VISIBLE);
                    mSearchWineList.setVisibility(View.VISIBLE);
                    PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
                    CommonUtils.clearAllDataRefineCategory();
                    CommonUtils.hideSoftKeyboard(getActivity());
                    setWineMomentView();
                }
            });
            mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mSlidingTabLayout.setupWithViewPager(viewPager);
            mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tab tap records the tab as the default and stores its title in Capitalized
                    // form, so "FLAVOR" becomes "Flavor"; category is later passed to the detail
                    // screen.
                    mDefaultContent = viewPager.getCurrentItem();
                    tempState = viewPager.getCurrentItem();
                    CommonUtils.clearAllDataRefineCategory();
                    category = WordUtils.capitalize(tab.getText().toString().toLowerCase());
                    super.onTabSelected(tab);
                }
            });
            setCustomTabText(mSlidingTabLayout);
            // A deep-link keyword is put into the search field once and then cleared. The text
            // watcher runs the search when the keyword is longer than two characters.
            keyword = PreferenceManager.WINELIST_DEEPLINK_KEYWORD.getStringValue(getActivity());
            if (!TextUtils.isEmpty(keyword)) {
                wineSearchInput.setText(keyword);
                PreferenceManager.WINELIST_DEEPLINK_KEYWORD.setStringValue(getActivity(), null);
            }
        }
        // Reached even when the lists or pager were null, so the refine buttons become usable once
        // this has run.
        progressDialog(false);
        isDataAlreadySetup = true;

    }


    private List<Fragment> getAllFragments() {
        // One content fragment per tab title, each given the restaurant number and its category
        // list. A title with no match still gets a fragment, with only the restaurant number.
        List<Fragment> fragmentList = new ArrayList<>();
        if (wineListCategories != null && !wineListCategories.isEmpty()) {
            for (int index = 0; index < wineListCategories.size(); index++) {
                WineListContentFragment fragment = new WineListContentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("restaurantNumber", restaurantNumber);

                // Titles are compared ignoring case. The large-format and half-bottle tabs get
                // their list but no categoryName entry.
                if ("VARIETAL".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) varietalItems);
                    bundle.putString("categoryName", "VARIETAL");
                }

                if ("FLAVOR".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) flavorItems);
                    bundle.putString("categoryName", "FLAVOR");
                }

                if ("REGION".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) regionItems);
                    bundle.putString("categoryName", "REGION");
                }

                if ("FOOD PAIRINGS".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) foodPairingItems);
                    bundle.putString("categoryName", "FOOD PAIRINGS");
                }

                if ("LARGE FORMAT".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) largeFormatItems);
                }

                if ("HALF BOTTLES".equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) halfBottlesItems);
                }

                if (POINT_CLUB.equalsIgnoreCase(wineListCategories.get(index))) {
                    bundle.putSerializable("categoryWineList", (Serializable) badgesItems);
                    // In wine-moment mode, reaching the point-club title resets the default tab to
                    // the first one.
                    if (fromMyWineMoment) mDefaultContent = 0;
                }
                // Every tab bundle carries the wine-moment flag in that mode.
                if (fromMyWineMoment) bundle.putBoolean(FROM_WINE_MOMENT, true);
                fragment.setArguments(bundle);
                fragment.setParentFragment(this);
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    private void setCustomTabText(TabLayout slidingTabStrip) {
        try {
            // Replaces each tab's default view with a TextView inflated from
            // R.layout.wine_tab_text, keeping its title. A tab or text that is null stops the loop
            // and is only logged.
            for (int i = 0, count = slidingTabStrip.getTabCount(); i < count; i++) {
                String title = slidingTabStrip.getTabAt(i).getText().toString();
                TextView tv = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.wine_tab_text, null);
                tv.setText(title);
                slidingTabStrip.getTabAt(i).setCustomView(tv);
            }
            setTabItemContentDescription();
        } catch (NullPointerException npe) {
            Log.e("ERROR","a null pointer exception was thrown", npe);
        }
    }


    /**
     * this methos is used to set the tab item content description
     */
    private void setTabItemContentDescription() {
        // The selected tab's description uses R.string.talk_display_wine_list and every other tab
        // uses R.string.talk_select_tab, each formatted with the tab title.
        for (int i = 0, count = mSlidingTabLayout.getTabCount(); i < count; i++) {
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
            int index;
            String strContentDescription;
            if (i == currentState) {
                index = R.string.talk_display_wine_list;
            } else {
                index = R.string.talk_select_tab;
            }
            strContentDescription = String.format(getActivity().getResources().getString(index), tab.getText());
            tab.getCustomView().setContentDescription(tab.getText() + ". " + strContentDescription);
        }
    }

    /**
     * this method is used to get the data from the back end service
     */
    private void requestDatabaseWine() {
        // Both requests report to winePairingListener. That listener parses the response and
        // starts AsyncDBWriter, which stores the wines and builds the tabs.
        WineLockerService winePairingService = WineLockerService.getInstance();
        try {
            progressDialogWinelist(true);
            if (fromMyWineMoment) {
                winePairingService.getAllWineList(getActivity(), winePairingListener);
            } else {
                winePairingService.getWineList(getActivity(), this.restaurantNumber, winePairingListener);
            }
        } catch (BaseException be) {
            // If the request cannot be made, the large refine button is disabled along with the
            // error dialog.
            Log.e("ERROR","a base exception was thrown", be);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError(WINE_LIST, "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            mRefineBtn.setOnClickListener(null);
        }
    }

    /*
     * When Full Database be loaded to the application first time,
	 * Call this method to create and mapping wine list to show to user
	 * in Wine List Fragment.
	 */
    public void mappingDBWineList() {
        // Fills every category list for restaurantNumber. It runs on worker threads and must
        // finish before setViewPager builds the tab fragments from these lists.
        if (wineListDBSource != null) {
            varietalItems = wineListDBSource.getWineListByCategory(restaurantNumber, "varietal_name");
            flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
            regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
            foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
            badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
            // Large-format and half-bottle lists use the same size query and differ only in the
            // boolean flag.
            largeFormatItems =  wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
            halfBottlesItems =  wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
        }
    }

    /*When A Refine call this method to change mapping of WineList
	if a new Refine be created*/
    private void mappingDBWineList(RefineModel model, boolean isSortBy, String sortByCategory) {
        // Only the refined category's list is rebuilt with the refine query. The other categories
        // are reloaded unfiltered by each setter, so the tabs stay complete.
        switch (model.getCurrentCategoryIndex()) {
            case VARIETAL_LIST:
                setVarietalList(model, getCategoryWine(isSortBy, sortByCategory, "varietal_name"));
                break;

            case FLAVOR_LIST:
                setFlavourListData(model, getCategoryWine(isSortBy, sortByCategory, "flavor"));
                break;

            case REGION_LIST:
                setRegionListData(model, getCategoryWine(isSortBy, sortByCategory, "region"));
                break;

            case BADGE_LIST:
                setBadgeList(model, getCategoryWine(isSortBy, sortByCategory, "name"));
                break;
            case FOOD_PAIRING_LIST:
                // Food pairing passes an empty column when no sort is active.
                setFoodPairingList(model, getCategoryWine(isSortBy, sortByCategory, ""));
                break;
            case HALF_BOOTLE_LIST:
                setHalfBottleList(model, getCategoryWine(isSortBy, sortByCategory, "name"));
                break;
            case LARGE_FORMAT_LIST:
                largeFormatList(model, getCategoryWine(isSortBy, sortByCategory, "name"));
                break;
        }
        // Called directly on the main thread (from setDataAfterSearch), it updates views at once
        // and picks the layout by result count. From a worker thread, the same work is posted to
        // the UI thread through mappingResultData.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setViewPager();
            wineList.clear();
            wineList.addAll(resultsData);
            mResultAdapter.notifyDataSetChanged();
            prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
            if (resultsData.isEmpty()) {
                emptyResultData();
            } else
            if (resultsData.size() > 1) {
                resultDataMoreThanOne();
            } else {
                defaultResultDataLayout();
            }
            setButtonWLResult();
        } else {
            // The activity is read once and null-checked, since a detached fragment has none.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewPager();
                        wineList.clear();
                        mappingResultData();
                        setButtonWLResult();
                    }
                });
            }
        }
    }

    private void mappingResultData(){
        // A null result list shows the label with no zero layout. prepareResultKey still needs a
        // non-null list here, because it calls resultsData.isEmpty(), so an empty list is passed.
        if (resultsData == null) { // if search is result is null
            prepareResultKey(mRefineModel.getResultKeyData(),new ArrayList<WinesModel>(),mRefineModel.getRefinePriceKey());
            mResultLabel.setVisibility(View.VISIBLE);
            setViewZeroResultLayout(false);
        } else {
            // Adds to wineList after the posted clear. Each count then sets its own layout: zero
            // shows the zero-result view, one dims sorting and refining, and more than one enables
            // sorting.
            wineList.addAll(resultsData);
            mResultAdapter.notifyDataSetChanged();
            if (resultsData.isEmpty()) { // if search result is empty
                prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                mResultLabelZero.setVisibility(View.VISIBLE);
                mResultLabel.setVisibility(View.GONE);
                setViewZeroResultLayout(true);
                mResultLayout.setVisibility(View.GONE);
                // One or no results leave nothing to refine or sort, so both controls are dimmed
                // to half alpha and their listeners removed.
                mRefineBtnSmall.setAlpha(0.5F);
                mRefineBtnSmall.setOnClickListener(null);
                mSortByLayout.setOnClickListener(null);
                mSortByArrow.setOnClickListener(null);
                mSortByLayout.setAlpha(0.5F);
                isResultDataZero = true;
            } else if (resultsData.size() > 1) { // if search result is more than 1
                prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                mResultLayout.setVisibility(View.VISIBLE);
                mResultLabel.setVisibility(View.VISIBLE);
                mResultLabelZero.setVisibility(View.GONE);
                setViewZeroResultLayout(false);
                mSortByLayout.setOnClickListener(this);
                mSortByArrow.setOnClickListener(this);
                mSortByLayout.setAlpha(1.0F);
                isResultDataZero = false;
            } else { // if search result is one
                prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                mResultLayout.setVisibility(View.VISIBLE);
                mResultLabel.setVisibility(View.VISIBLE);
                setViewZeroResultLayout(false);
                mRefineBtnSmall.setAlpha(0.5F);
                mRefineBtnSmall.setOnClickListener(null);
                mSortByLayout.setOnClickListener(null);
                mSortByArrow.setOnClickListener(null);
                mSortByLayout.setAlpha(0.5F);
                isResultDataZero = true;
            }
        }
    }

    /**
     * Layout for a single result: the list and label show, while refine and sort are disabled.
     */
    private void defaultResultDataLayout(){
        mResultLayout.setVisibility(View.VISIBLE);
        mResultLabel.setVisibility(View.VISIBLE);
        setViewZeroResultLayout(false);
        mRefineBtnSmall.setAlpha(0.5F);
        mRefineBtnSmall.setOnClickListener(null);
        mSortByLayout.setOnClickListener(null);
        mSortByArrow.setOnClickListener(null);
        mSortByLayout.setAlpha(0.5F);
        isResultDataZero = true;
    }

    /**
     * Layout for several results: the list and label show, and sort and refine are clickable.
     * setButtonWLResult runs afterwards and decides the refine button again from isResultDataZero.
     */
    private void resultDataMoreThanOne(){
        mResultLayout.setVisibility(View.VISIBLE);
        mResultLabel.setVisibility(View.VISIBLE);
        mResultLabelZero.setVisibility(View.GONE);
        setViewZeroResultLayout(false);
        mSortByLayout.setOnClickListener(this);
        mSortByArrow.setOnClickListener(this);
        mRefineBtnSmall.setOnClickListener(this);
        mSortByLayout.setAlpha(1.0F);
        isResultDataZero = false;
    }

    /**
     * Layout for no results: the zero label and zero view show, while refine and sort are
     * disabled.
     */
    private void emptyResultData(){
        mResultLabelZero.setVisibility(View.VISIBLE);
        mResultLabel.setVisibility(View.GONE);
        setViewZeroResultLayout(true);
        isResultDataZero = true;
        mRefineBtnSmall.setAlpha(0.5F);
        mRefineBtnSmall.setOnClickListener(null);
        mSortByLayout.setOnClickListener(null);
        mSortByArrow.setOnClickListener(null);
        mSortByLayout.setAlpha(0.5F);
    }

    private void setViewZeroResultLayout(boolean visibility) {
        // Both zero views are hidden first, so only one variant is ever visible: the wine-moment
        // view in that mode and the normal view with its separator otherwise.
        hideZeroResults();
        if (visibility) {
            if (fromMyWineMoment) {
                showZeroResultWineMoment();
            } else {
                showZeroResult();
            }
        }
    }

    private void hideZeroResults() {
        mZeroLayoutOutside.setVisibility(View.GONE);
        mZeroLayoutWineMoment.setVisibility(View.GONE);
        mNoResultLayoutSeparator.setVisibility(View.GONE);
    }

    private void showZeroResult() {
        mZeroLayoutOutside.setVisibility(View.VISIBLE);
        mNoResultLayoutSeparator.setVisibility(View.VISIBLE);
    }

    private void showZeroResultWineMoment() {
        mZeroLayoutWineMoment.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the tabs from an existing local database. The category lists fill on the background
     * thread, and setViewPager runs afterwards on the UI thread, once they are ready.
     */
    public class AsyncCallerGetDB extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Hides tabs and the refine button while loading; onPostExecute shows them again
            // through showTabAndRefineButton.
            hideTabAndRefineButton();
            progressDialogWinelist(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... vid) {
            mappingDBWineList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showTabAndRefineButton();
            setViewPager();
            progressDialog(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Stores downloaded wines and then builds the tabs. WINE_LIST_LOCATION_ID keeps the list of
     * restaurant numbers already stored, written as List.toString text such as "[12, 34]".
     */
    public class AsyncDBWriter extends AsyncTask<Void, Void, Void> {
        private Activity activity;

        @Override
        protected void onPreExecute() {
            // The activity is captured on the UI thread, so the background step reads and writes
            // preferences with it.
            activity = getActivity();
            hideTabAndRefineButton();
            progressDialogWinelist(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... vid) {
            List<String> wlIDs = new ArrayList<>();
            String strWineListLocID = PreferenceManager.WINE_LIST_LOCATION_ID.getStringValue(activity);
            // First download: the list becomes just this restaurant, for example "[12]", and the
            // wines are then written.
            if (CommonUtils.isEmptyTextOrNull(strWineListLocID)) {
                wlIDs.add(restaurantNumber);
                PreferenceManager.WINE_LIST_LOCATION_ID.setStringValue(activity, wlIDs.toString());
            } else {
                // If this restaurant's database already exists, it is only read and nothing is
                // written.
                if (CommonUtils.isDBExist(restaurantNumber, activity)) {
                    mappingDBWineList();
                    return null;
                } else {
                    // Parses and appends the restaurant number: "[12, 34]" loses its brackets and
                    // spaces to give "12,34", splits into [12, 34], and with 56 added is stored as
                    // "[12, 34, 56]".
                    String wlIDsInString = strWineListLocID.replace("[", "").replace("]", "")
                            .replace(" ", "");
                    wlIDs = new ArrayList<>(Arrays.asList(wlIDsInString.split(",")));
                    wlIDs.add(restaurantNumber);
                    PreferenceManager.WINE_LIST_LOCATION_ID.setStringValue(activity, wlIDs.toString());
                }
            }
            wineListDBSource.addWinesToDB(mWines.getWines(), restaurantNumber);
            mappingDBWineList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showTabAndRefineButton();
            setViewPager();
            progressDialog(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Shared by both service requests in requestDatabaseWine.
     */
    ServiceCallBack.ServiceListener winePairingListener = new WinePairingListener();

    private class WinePairingListener implements ServiceCallBack.ServiceListener {
        @Override
        public void onSuccess(Object object) {
            try {
                // A response with an "error" key shows the server message when one is present,
                // otherwise the service dialog, and disables the refine button.
                JSONObject jSonObject = new JSONObject(object.toString());
                boolean isError = jSonObject.has("error");
                if (isError) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(object.toString(), ErrorModel.class);
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError(WINE_LIST, "Service error", "SERVER_ERROR");
                    if (errorModel != null && errorModel.getError() != null && CommonUtils.hasErrorMessage(object.toString())) {
                        showAlertDialog(errorModel.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                    mRefineBtn.setOnClickListener(null);
                } else {
                    // Data is handled only while attached. The wines are parsed, their ids
                    // remapped in wine-moment mode, and handed to AsyncDBWriter.
                    if (getActivity() != null) {
                        mWines = CommonUtils.convertJsonToClass(object.toString(), WineServiceModel.class);
                        setWineModelValidator();
                        new AsyncDBWriter().execute();
                        PreferenceManager.RESTAURANT_ID.setStringValue(getActivity(), restaurantNumber);
                        // The restaurant detail is saved as preferred and current only when both
                        // the raw JSON and the parsed detail exist, which is the case after
                        // getRestaurantDetailData succeeded.
                        if (restaurantDetails != null && (restaurantDetail != null)) {
                            PreferenceManager.RESTAURANT_PREFERED.setStringValue(getActivity(), restaurantDetails);
                            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantDetail.getId());
                            PreferenceManager.PREFERED_RESTAURANT_ID.setStringValue(getActivity(), restaurantDetail.getId());
                        }
                    }
                }
            } catch (JSONException jse) {
                Log.e("ERROR","a json exception was thrown", jse);
                progressDialog(false);
                CommonUtils.showServiceOffDialog(getActivity());
            }

        }

        @Override
        public void onFailure(String s) {
            // Any failed request shows the service dialog and leaves the large refine button
            // without a listener.
            CommonUtils.setAnalyticsForUsageError(WINE_LIST, "Service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
            mRefineBtn.setOnClickListener(null);
        }
    }

    private void setVarietalList(RefineModel mRefineModel, String categoryWineByColumn) {
        // The refined varietal results become both the shown and the saved results. The remaining
        // categories, apart from the varietal list itself, are reloaded unfiltered for their tabs.
        List<WinesModel> list = wineListDBSource.getWineListAfterRefine(restaurantNumber,
                mRefineModel.getAttributeQuery(), "", categoryWineByColumn, searchText);
        if (list != null) {
            resultsData = new ArrayList<>();
            resultsData = list;
            tempResultsData = new ArrayList<>();
            tempResultsData = list;
            // Fewer than two results count as "zero" here, so 1 result gives true and disables the
            // small refine button.
            isResultDataZero = list.isEmpty() || list.size() < 2;
        }
        currentStateBack = 0;
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
    }

    private void setFlavourListData(RefineModel mRefineModel, String column) {
        List<WinesModel> flavourList = wineListDBSource.getWineListAfterRefine(restaurantNumber,
                mRefineModel.getAttributeQuery(), "", column, searchText);
        if (flavourList != null) {
            resultsData = new ArrayList<>();
            resultsData = flavourList;
            tempResultsData = new ArrayList<>();
            tempResultsData = flavourList;
            isResultDataZero = flavourList.isEmpty() || flavourList.size() < 2;
        }
        currentStateBack = 1;
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
    }

    private void setRegionListData(RefineModel mRefineModel, String column) {
        // The region setter reloads the flavor list first, then the refined regions and the other
        // categories.
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        List<WinesModel> regionList = wineListDBSource.getWineListAfterRefine(restaurantNumber,
                mRefineModel.getAttributeQuery(), "", column, searchText);
        if (regionList != null) {
            resultsData = new ArrayList<>();
            resultsData = regionList;
            tempResultsData = new ArrayList<>();
            tempResultsData = regionList;
            isResultDataZero = regionList.isEmpty() || regionList.size() < 2;
        }
        currentStateBack = 2;
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
    }

    private void setBadgeList(RefineModel mRefineModel, String column) {
        // The badge tab's list itself becomes the refined result, using the badge overload with
        // the point-club title.
        varietalItems = wineListDBSource.getWineListByCategory(restaurantNumber, "varietal_name");
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListAfterRefine(restaurantNumber, false, false, false, false, "", true, POINT_CLUB, POINT_CLUB, mRefineModel.getAttributeQuery(), column, searchText);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
        currentStateBack = 3;
        resultsData = new ArrayList<>();
        resultsData = badgesItems;
        tempResultsData = new ArrayList<>();
        tempResultsData = badgesItems;
    }

    private void setFoodPairingList(RefineModel mRefineModel, String column) {
        varietalItems = wineListDBSource.getWineListByCategory(restaurantNumber, "varietal_name");
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        // Food pairing uses its own refine query with no search text, and the result replaces
        // resultsData and tempResultsData.
        List<WinesModel> foodPairingRefine = wineListDBSource.getRefineWineListFoodPairing(restaurantNumber,
                mRefineModel.getAttributeQuery(), column);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
        currentStateBack = 4;
        resultsData = new ArrayList<>();
        resultsData = foodPairingRefine;
        tempResultsData = new ArrayList<>();
        tempResultsData = foodPairingRefine;
    }

    private void setHalfBottleList(RefineModel mRefineModel, String column) {
        varietalItems = wineListDBSource.getWineListByCategory(restaurantNumber, "varietal_name");
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        largeFormatItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", false, WineListDBSource.galleryWineColumn());
        // The half-bottle tab's list is replaced by the refine result for "half", and that list is
        // also shown as the results.
        halfBottlesItems = wineListDBSource.getWineListAfterRefine(restaurantNumber, mRefineModel.getAttributeQuery(), "half", column, searchText);
        currentStateBack = 5;
        resultsData = new ArrayList<>();
        resultsData = halfBottlesItems;
        tempResultsData = new ArrayList<>();
        tempResultsData = halfBottlesItems;
    }

    private void largeFormatList(RefineModel mRefineModel, String column) {
        varietalItems = wineListDBSource.getWineListByCategory(restaurantNumber, "varietal_name");
        flavorItems = wineListDBSource.getWineListByCategory(restaurantNumber, "flavor");
        regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
        badgesItems = wineListDBSource.getWineListSubCategoryBadges(restaurantNumber);
        foodPairingItems = wineListDBSource.getWineListFoodPairing(restaurantNumber, null);
        // The large-format tab's list is replaced by the refine result for "large", and that list
        // is also shown as the results.
        largeFormatItems = wineListDBSource.getWineListAfterRefine(restaurantNumber, mRefineModel.getAttributeQuery(), "large", column, searchText);
        halfBottlesItems = wineListDBSource.getWineListSubCategorySize(restaurantNumber, "size", "750", true, WineListDBSource.galleryWineColumn());
        currentStateBack = 6;
        resultsData = new ArrayList<>();
        resultsData = largeFormatItems;
        tempResultsData = new ArrayList<>();
        tempResultsData = largeFormatItems;
    }

    /**
     * this method is used to set data for WL item
     */
    private void setButtonWLResult() {
        // Sets the small refine button from isResultDataZero: half alpha and no listener for zero
        // or one result, full and clickable otherwise.
        if (isResultDataZero) {
            mRefineBtnSmall.setAlpha(0.5F);
            mRefineBtnSmall.setOnClickListener(null);
        } else {
            mRefineBtnSmall.setAlpha(1.0F);
            mRefineBtnSmall.setOnClickListener(this);
        }
    }

    /**
     * this method triggers a click event
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refineBtn:
                // Refine is ignored until setViewPager has run. The large button sends the current
                // tab's data and the small one sends the shown results, and both clear the saved
                // refine sort first.
                if (isDataAlreadySetup) {
                    PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
                    goToRefinePage(true);
                }
                break;
            case R.id.refine_button:
                if (isDataAlreadySetup) {
                    PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
                    goToRefinePage(false);
                }
                break;
            case R.id.resetbtn:
                resetButtonClicked();
                break;
            case R.id.change_location_btn:
                goToLocationFinder();
                break;
            case R.id.change_location_arrow:
                goToLocationFinder();
                break;
            case R.id.img_clear_text:
                // Emptying the text triggers the watcher's reset path. setDataAfterSearch then
                // reruns the refine query with the saved sort, if a refine model exists.
                wineSearchInput.setText("");
                setDataAfterSearch();
                break;
            case R.id.sort_by_wine_search:
                showSortByPopUpDialog();
                break;
            case R.id.sort_by_arrow:
                showSortByPopUpDialog();
                break;
        }
    }

    /**
     * this method is used to set the click event in reset button
     */
    private void resetButtonClicked() {
        // Clears refine, sort and tab state, flags IS_RESET so the restarted activity takes the
        // reset path in setArgumentDetails, and replaces this activity.
        clearAllDataInLocalStorage();
        PreferenceManager.IS_RESET.setBooleanValue(getActivity(), true);
        startActivity(new Intent(getActivity(), WineListActivity.class));
        getActivity().finish();
    }

    /**
     * clears all data present in local storage
     */
    private void clearAllDataInLocalStorage() {
        // Removes every saved refine and sort key, returns the saved tab to 0 and clears the
        // subcategory refine data.
        PreferenceManager.REFINE_DATA.setStringValue(getActivity(), null);
        PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
        PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
        PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), null);
        PreferenceManager.CURRENT_TAB.setIntegerValue(getActivity(), 0);
        CommonUtils.clearAllDataRefineCategory();
    }

    /**
     * this method is used to popup the sort by strings
     */
    private void showSortByPopUpDialog() {
        String titlePopUp = getResources().getString(R.string.sort_by_title);
        String negativeText = getResources().getString(R.string.sort_by_cancel_btn);
        String positiveText = getResources().getString(R.string.sort_by_done_btn);
        String[] items = getResources().getStringArray(R.array.wine_list_sorting_by);
        mSortByDialog = new CustomPickerSwipeDialog(getActivity());
        // The current hint text preselects its row in the picker, unless the hint is empty.
        String selectedItemValue = String.valueOf(mSortByHintText.getText());
        if (!"".equalsIgnoreCase(selectedItemValue)) {
            mSortByDialog.setValueSelected(selectedItemValue);
        }
        mSortByDialog.createDialog(titlePopUp, "", positiveText, negativeText, items, selectedItemValue);
        mSortByDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done stores the picked position and its title, then applies that sort at once
                // through setSortByCategory.
                categoryPosition = mSortByDialog.getPositionItemSelected();
                String title = mSortByDialog.getValueSelected();
                if (title != null) {
                    mSortByHintText.setText(title);
                }
                mSortByDialog.dismiss();
                isSortBy = true;
                setSortByCategory(categoryPosition, isSortBy);
            }
        });
        mSortByDialog.show();
    }

    /**
     * this method is used to change the fragment screen
     * bundle object and sends it to the new screen
     */
    private void goToRefinePage(boolean isRefineBtn) {
        // Gathers vintage, region, flavor, price and size lists for the refine screen. The source
        // is the current tab's items (large button), the shown results (small button), or the ids
        // of the search results (search active).
        List<String> vID = new ArrayList<>();
        List<String> cID = new ArrayList<>();
        List<String> wID = new ArrayList<>();
        List<String> category = new ArrayList<>();
        List<String> pID = new ArrayList<>();
        List<String> sID = new ArrayList<>();
        List<String> allprice = new ArrayList<>();
        boolean isTrueValue = false;
        Bundle bundle = new Bundle();
        bundle.putString("restaurantName", mLocation.getText().toString());
        int currentCategory;
        if (!isFromSearch) {
            currentCategory = viewPager.getCurrentItem();
            // All bottle prices for the restaurant go along as the full price range.
            allprice = wineListDBSource.getRefineCategoryItem(restaurantNumber, "", "bottle_price");
           if (isRefineBtn) {
                switch (currentCategory) {
                    case VARIETAL_LIST:
                        if (varietalItems != null) {
                            String condition = "";
                            // Builds an OR condition from the tab's names with each value
                            // SQL-escaped, so ["Merlot", "Syrah"] gives "varietal_name = 'Merlot'
                            // OR varietal_name = 'Syrah'".
                            for (String item :varietalItems) {
                                condition += "varietal_name" + " = " + DatabaseUtils.sqlEscapeString(item);
                                if (varietalItems.indexOf(item) != varietalItems.size() - 1) condition += " OR ";
                            }
                            updateWineDetailsFromDataBase(condition,vID,cID,wID,category,sID);
                        }
                        break;
                    case FLAVOR_LIST:
                        if (flavorItems != null) {
                            String condition = "";
                            for (String flavor : flavorItems) {
                                condition +=  "flavor" + " = " + DatabaseUtils.sqlEscapeString(flavor);
                                if (flavorItems.indexOf(flavor) != flavorItems.size() - 1) condition += " OR ";
                            }
                            updateWineDetailsFromDataBase(condition,vID,cID,wID,category,sID);
                        }
                        break;

                    case REGION_LIST:
                        if (regionItems != null) {
                            String condition = "";
                            for (String region : regionItems) {
                                condition +=  "region" + " = " + DatabaseUtils.sqlEscapeString(region);
                                if (regionItems.indexOf(region) != regionItems.size() - 1) condition += " OR ";
                            }
                            updateWineDetailsFromDataBase(condition,vID,cID,wID,category,sID);
                        }
                        break;

                    case BADGE_LIST:
                        if (badgesItems != null) {
                            progressDialog(true);
                            // Badge, half-bottle and large-format tabs hold full wine models, so
                            // values are read from each model without another query.
                            for (WinesModel wineBadge : badgesItems) {
                                vID.add(wineBadge.getVintage());
                                cID.add(wineBadge.getRegionName());
                                wID.add(wineBadge.getFlavorName());
                                category.add(String.valueOf(wineBadge.getBottlePrice()));
                                sID.add(String.valueOf(wineBadge.getBottleSize()));
                            }
                            progressDialog(false);
                        }
                        break;
                    case FOOD_PAIRING_LIST:
                        if (foodPairingItems != null) {
                            String stringPairingName = "";
                            // Pairing names are qualified with the per-restaurant relation table,
                            // for example "wine_pairing_relation_12.pairing_name = 'Beef'".
                            String pairingNameTable = "wine_pairing_relation_" + restaurantNumber;
                            for (String pairingName : foodPairingItems) {
                                stringPairingName += pairingNameTable + ".pairing_name" + " = " + DatabaseUtils.sqlEscapeString(pairingName);
                                if (foodPairingItems.indexOf(pairingName) != foodPairingItems.size() - 1) stringPairingName += " OR ";
                            }
                            vID = wineListDBSource.getRefineCategoryFoodPairingItem(restaurantNumber,stringPairingName, "vintage");
                            cID = wineListDBSource.getRefineCategoryFoodPairingItem(restaurantNumber,stringPairingName, "region");
                            wID = wineListDBSource.getRefineCategoryFoodPairingItem(restaurantNumber,stringPairingName, "flavor");
                            category = wineListDBSource.getRefineCategoryFoodPairingItem(restaurantNumber,stringPairingName, "bottle_price");
                            sID = wineListDBSource.getRefineCategoryFoodPairingItem(restaurantNumber,stringPairingName, "size");
                        }
                        break;
                    case HALF_BOOTLE_LIST:
                        if (halfBottlesItems != null) {
                            for (WinesModel half : halfBottlesItems) {
                                vID.add(half.getVintage());
                                cID.add(half.getRegionName());
                                wID.add(half.getFlavorName());
                                category.add(String.valueOf(half.getBottlePrice()));
                                sID.add(String.valueOf(half.getBottleSize()));
                            }
                        }
                        break;
                    case LARGE_FORMAT_LIST:
                        if (largeFormatItems != null) {
                            for (WinesModel large : largeFormatItems) {
                                vID.add(large.getVintage());
                                cID.add(large.getRegionName());
                                wID.add(large.getFlavorName());
                                category.add(String.valueOf(large.getBottlePrice()));
                                sID.add(String.valueOf(large.getBottleSize()));
                            }
                        }
                        break;
                }
            } else {
               // The small button sends the values of the shown results. With a refine model, its
               // category index and saved price range replace the pager position and the result
               // prices.
               for (WinesModel wine :resultsData) {
                   vID.add(wine.getVintage());
                   cID.add(wine.getRegionName());
                   wID.add(wine.getFlavorName());
                   category.add(String.valueOf(wine.getBottlePrice()));
                   sID.add(String.valueOf(wine.getBottleSize()));
               }
               if (mRefineModel != null) {
                   currentCategory = mRefineModel.getCurrentCategoryIndex();
                   if (mRefineModel.getRefinePriceKey() != null){
                       pID.addAll(mRefineModel.getRefinePriceKey());
                       isTrueValue = true;
                   }
               }
            }
            bundle.putBoolean("isPriceRefine",isTrueValue);
            bundle.putStringArrayList("vintageList", (ArrayList<String>) vID);
            bundle.putStringArrayList("regionList", (ArrayList<String>) cID);
            bundle.putStringArrayList("flavorList", (ArrayList<String>) wID);
            // The saved price range is sent in place of the result prices whenever the refine
            // model has one.
            if (mRefineModel != null && mRefineModel.getRefinePriceKey() != null ) {
                bundle.putStringArrayList("bottlePriceList", (ArrayList<String>) pID);
            } else {
                bundle.putStringArrayList("bottlePriceList", (ArrayList<String>) category);
            }
            bundle.putStringArrayList("allBottlePriceList",(ArrayList<String>) allprice);
            bundle.putStringArrayList("bottleSizeList", (ArrayList<String>) sID);
            bundle.putInt("indexOfCategory", currentCategory);
            sendNavigationData(FragmentNavigation.REFINE, bundle);
        } else {
            allprice = wineListDBSource.getRefineCategoryItem(restaurantNumber, "", "bottle_price");
            String condition = "";
            for (WinesModel wines : resultsData) {
                // Search results are identified by wine id, so ids 4 and 9 give "id = \"4\" OR id
                // = \"9\"".
                condition += "id" + " = \"" + wines.getWineID() + "\"";
                if (resultsData.indexOf(wines) != resultsData.size() - 1) condition += " OR ";
            }
            updateWineDetailsFromDataBase(condition,vID,cID,wID,category,sID);
            bundle.putStringArrayList("vintageList", (ArrayList<String>) vID);
            bundle.putStringArrayList("regionList", (ArrayList<String>) cID);
            bundle.putStringArrayList("flavorList", (ArrayList<String>) wID);
            bundle.putStringArrayList("bottlePriceList", (ArrayList<String>) category);
            bundle.putStringArrayList("bottleSizeList", (ArrayList<String>) sID);
            bundle.putStringArrayList("allBottlePriceList",(ArrayList<String>) allprice);
            bundle.putBoolean("isSearch",true);
            sendNavigationData(FragmentNavigation.REFINE, bundle);
            // The search field stops reacting to edits once the refine screen opens from a search.
            wineSearchInput.removeTextChangedListener(textWatcher);
        }

    }

    private void updateWineDetailsFromDataBase(String condition,List<String> vID,List<String> cID,List<String> wID,
                                               List<String> category,List<String> sID){
        // Appends, for the same condition, the values of five columns to the caller's lists in
        // this order: vintage, region, flavor, bottle price and size.
        vID.addAll(wineListDBSource.getRefineCategoryItem(restaurantNumber, condition, "vintage"));
        cID.addAll(wineListDBSource.getRefineCategoryItem(restaurantNumber, condition, "region"));
        wID.addAll(wineListDBSource.getRefineCategoryItem(restaurantNumber, condition, "flavor"));
        category.addAll(wineListDBSource.getRefineCategoryItem(restaurantNumber, condition, "bottle_price"));
        sID.addAll(wineListDBSource.getRefineCategoryItem(restaurantNumber, condition, "size"));
    }

    private void refineBeforeTypeTwoCharacter(Editable editable){
        // Short or empty text leaves search mode. With a refine model, results that came from a
        // search are replaced by the unsearched refine results; without one, the tab view returns
        // and every saved refine and sort is dropped.
        isFromSearch = false;
        if (mRefineModel != null) {
            if (mRefineModel.isFromSearch()) {
                searchText = "";
                setDataAfterSearch();
                mRefineModel.setFromSearch(false);
            }
        } else {
            mResultLabelZero.setVisibility(View.GONE);
            setViewZeroResultLayout(false);
            viewPager.setVisibility(View.VISIBLE);
            mCategoryLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
            PreferenceManager.REFINE_DATA.setStringValue(getActivity(), null);
            PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
            PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), null);
            setWLButtonDisplay(false);
            // After a reset, the full refine button and category layout are forced back even if
            // other code changed them.
            if (PreferenceManager.IS_RESET.getBooleanValue(getActivity())) {
                mRefineBtn.setVisibility(View.VISIBLE);
                mButtonSection.setVisibility(View.GONE);
                mCategoryLayout.setVisibility(View.VISIBLE);
                isButtonSmall = false;
            }
            setWineMomentView();
        }
    }

    private void checkIsRefineStatus(boolean isFromRefine){
        // Refined searches label with the refine keys and price range. Plain searches label with
        // the search text only.
        if (isFromRefine){
            prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
        } else {
            prepareResultKey(null,resultsData,null);
        }
    }

    private void refineAfterTypeTwoCharacter(Editable editable){
        // Runs a text search for more than two characters, applying the saved sort and, if
        // present, the refine model's filters.
        SortByWineSearch sortByItem = CommonUtils.convertJsonToClass(PreferenceManager.SORT_BY_CATEGORY.getStringValue(getActivity()), SortByWineSearch.class);
        resultsData = new ArrayList<>();
        tempResultsData = new ArrayList<>();
        isFromSearch = true;
        mCategoryLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
        String sortByCategory = "";
        if (sortByItem != null) {
            isSortBy = sortByItem.isSortBy();
            String getSortByCategory = sortByItem.getCategory();
            if (isSortBy) {
                mSortByHintText.setText(getSortByCategory);
                sortByCategory = sortByItem.getSortByQuery();
            }
        }
        boolean isFromRefine = false;
        // With a refine model, the search is marked as coming from search and the small result
        // buttons are shown, so a later sort re-runs this search.
        if (mRefineModel != null) {
            resultsData = wineListDBSource.getWineListAfterSearch(restaurantNumber, editable.toString(), mRefineModel, sortByCategory);
            mRefineModel.setFromSearch(true);
            setWLButtonDisplay(true);
            isRefineAndSearch = true;
            isFromRefine = true;
        } else {
            resultsData = wineListDBSource.getWineListAfterSearch(restaurantNumber, editable.toString(), mRefineModel, sortByCategory);
        }
        wineList.clear();
        wineList.addAll(resultsData);
        mResultAdapter.notifyDataSetChanged();
            // Several results enable sort and refine. One or no results dim them and take away the
            // large refine button's listener.
            if (resultsData.size() > 1) {
                setViewZeroResultLayout(false);
                mResultLabelZero.setVisibility(View.GONE);
                mSortByLayout.setAlpha(1.0F);
                setSortByButton(resultsData);
                if (isFromRefine) {
                    prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                } else {
                    prepareResultKey(null,resultsData,null);
                }
                mResultLabel.setVisibility(View.VISIBLE);
                if (isFromRefine) {
                    mRefineBtnSmall.setAlpha(1.0F);
                    mRefineBtnSmall.setOnClickListener(this);
                } else {
                    mRefineBtn.setAlpha(1.0F);
                }
                setClick();
            } else {
                // For zero results the list hides and the zero view appears. For one result the
                // list stays without the zero view.
                mResultLabelZero.setVisibility(View.VISIBLE);
                if (resultsData.isEmpty()) {
                    mResultLayout.setVisibility(View.GONE);
                    setViewZeroResultLayout(true);
                    mResultLabelZero.setVisibility(View.VISIBLE);
                    mResultLabel.setVisibility(View.VISIBLE);
                    mSortByLayout.setAlpha(0.5F);
                    setSortByButton(resultsData);
                    if (isFromRefine) {
                        prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                    } else {
                        prepareResultKey(null,resultsData,null);
                    }
                } else {
                    setViewZeroResultLayout(false);
                    mSortByLayout.setAlpha(0.5F);
                    setSortByButton(resultsData);
                    checkIsRefineStatus(isFromRefine);
                }
                mRefineBtn.setOnClickListener(null);
                if (isFromRefine) {
                    mRefineBtnSmall.setAlpha(0.5F);
                    mRefineBtnSmall.setOnClickListener(null);
                    prepareResultKey(mRefineModel.getResultKeyData(),resultsData,mRefineModel.getRefinePriceKey());
                } else {
                    mRefineBtn.setAlpha(0.5F);
                }
            }
            // After a return from the back stack, the list is filled again from resultsData.
            if (isFromPopBackStage){
             wineList.clear();
             wineList.addAll(resultsData);
             mResultAdapter.notifyDataSetChanged();
            }
    }

    /**
     * this method handles the goes to the Talrino location fragment
     */
    private void goToLocationFinder() {
        // Flags the return so onResume can compare the chosen restaurant with the current one.
        changeLocation = true;
        PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), WINE_LIST);
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("wineList",true);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onWineListScrolled(boolean hide) {
        // Hiding on scroll keeps the search bar while it holds text, so an active query stays
        // visible.
        if (hide) {
            mRestaurantLayout.setVisibility(View.GONE);
            if (wineSearchInput.getText().length() == 0) {
                mSearchWineList.setVisibility(View.GONE);
            }
        } else {
            mRestaurantLayout.setVisibility(View.VISIBLE);
            mSearchWineList.setVisibility(View.VISIBLE);
        }
        CommonUtils.hideSoftKeyboard(getActivity());
        setWineMomentView();
    }

    @Override
    public void onSubWineListClicked(WinesModel winesModel, int wineItemId) {
            // isWineSearch is set true before the analytics, so the detail analytics report "Not
            // Applicable" for classification.
            CommonUtils.hideSoftKeyboard(getActivity());
            isWineSearch = true;
            if (!fromMyWineMoment) {
                setAnalyticForWineSearchItem(winesModel);
                Bundle bundle = new Bundle();
                bundle.putString("restaurantNumber", CommonUtils.convertClassToJson(restaurantDetail));
                bundle.putInt("wineItemId", winesModel.getWineID());
                bundle.putInt("genomeWineId", winesModel.getGenomeWineID());
                bundle.putInt("selectedSubCategory", wineItemId);
                bundle.putString("category", category);
                setTalrinoAnalytics(winesModel);
                sendNavigationData(FragmentNavigation.WINE_LIST_SUBCATEGORY_ITEM, bundle);
            } else {
                goBackToCreateWineMoment(winesModel);
            }
    }

    /**
     * this method is used to set the selected category in sort by popup
     * @param selectedItem - selected item of sort by dialog
     */
    public void setSortByCategory(int selectedItem, boolean isSortBy) {
        String category = "";
        SortByWineSearch sortByItem = new SortByWineSearch();
        // Maps the picker position to an ORDER BY fragment and a hint, so 3 gives "vintage ASC"
        // and "Vintage"; any position outside 0 to 5 falls back to price.
        switch (selectedItem) {
            case 0:
                sortByCategory = "bottle_price ASC";
                category = "Price";
                break;
            case 1:
                sortByCategory = "country ASC";
                category = "Country";
                break;
            case 2:
                sortByCategory = "region ASC";
                category = "Region";
                break;
            case 3:
                sortByCategory = "vintage ASC";
                category = "Vintage";
                break;
            case 4:
                sortByCategory = "varietal_name ASC";
                category = "Varietal";
                break;
            case 5:
                sortByCategory = "size ASC";
                category = "Bottle Size";
                break;
            default:
                sortByCategory = "bottle_price ASC";
                category = "Price";
                break;
        }
        mSortByHintText.setText(category);
        sortByItem.setCategory(category);
        sortByItem.setSortBy(true);
        sortByItem.setSortByQuery(sortByCategory);
        // The choice is saved to SORT_BY_CATEGORY, so later searches and view recreation reuse it.
        PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), CommonUtils.convertClassToJson(sortByItem));
        if (mRefineModel != null) {
            // After a search on a refine model, the search re-runs sorted and the flag is cleared.
            // Otherwise the refine mapping re-runs sorted on a worker thread.
            if (mRefineModel.isFromSearch() || isRefineAndSearch) {
                wineList.clear();
                resultsData = wineListDBSource.getWineListAfterSearch(restaurantNumber, searchText, mRefineModel, sortByCategory);
                mRefineModel.setFromSearch(false);
                setWLButtonDisplay(true);
                wineList.addAll(resultsData);
                mResultAdapter.notifyDataSetChanged();
            } else {
                progressDialogWinelist(true);
                sortBy = "true";
                setWLButtonDisplay(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mappingDBWineList(mRefineModel, isSortBy, sortByCategory);
                    }
                }).start();
            }
        } else {
            // Without a refine model, only an active search is re-sorted; the category tabs are
            // not reordered.
            if (isFromSearch){
              wineList.clear();
              resultsData = wineListDBSource.getWineListAfterSearch(restaurantNumber, searchText, mRefineModel, sortByCategory);
              wineList.addAll(resultsData);
              mResultAdapter.notifyDataSetChanged();
            }
        }

    }

    private String getCategoryWine(boolean isSortBy, String sortByCategory, String category) {
        // Returns the sort clause when a sort is active, otherwise the given column; for example,
        // true with "region ASC" returns "region ASC".
        String categoryCondition = category;
        return (isSortBy ? sortByCategory : categoryCondition);
    }

    private void hideTabAndRefineButton() {
        // Only the tab strip and the large refine button are hidden; showTabAndRefineButton
        // reverses this.
        mSlidingTabLayout.setVisibility(View.GONE);
        mRefineBtn.setVisibility(View.GONE);
    }

    private void setWineMomentView() {
        // Called after most visibility changes, because those can show the refine button and
        // header again; in wine-moment mode it hides them again each time.
        if (fromMyWineMoment) {
            mRefineBtn.setOnClickListener(null);
            mRefineBtn.setVisibility(View.GONE);
            mRestaurantLayout.setVisibility(View.GONE);
        }
    }

    private void showTabAndRefineButton() {
        // Shows the tabs and returns to the category layout with the large refine button.
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        setWLButtonDisplay(false);
    }

    /**
     * this method is used to set the analytic data while searching
     * @param winesModel -the selected wine model
     */
    private void setAnalyticForWineSearchItem(WinesModel winesModel) {
        HashMap map = new HashMap<>();
        // Records a tapped search result; the category fields are fixed to "Not Applicable"
        // because a search has no tab context.
        map.put("tcg.wineSearch.Item", winesModel.getName() + " " + winesModel.getVintage());
        map.put("tcg.wineSearch.Results", "Yes");
        map.put("tcg.wineSearch.WineCategory", "Not Applicable");
        map.put("tcg.wineSearch.WineSubCategory", "Not Applicable");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Wine Search", map);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Wine Search", map);
    }

    /**
     * this method is used to restore the Refined data saved in Preference Manager
     */
    public void setPreviewDataBackPressed() {
        // Restores the last refined results and their label from tempResultsData, resultKeyList
        // and resultPriceKeyList, choosing the zero, single or several-result layout by count.
        if (tempResultsData != null) {
            mCategoryLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            wineList.clear();
            wineList.addAll(tempResultsData);
            mResultAdapter.notifyDataSetChanged();
            if (tempResultsData.isEmpty()) {
                prepareResultKey(resultKeyList,tempResultsData,resultPriceKeyList);
                mResultLabelZero.setVisibility(View.VISIBLE);
                mResultLabel.setVisibility(View.GONE);
                setViewZeroResultLayout(true);
                mSortByLayout.setOnClickListener(null);
                mSortByArrow.setOnClickListener(null);
                mSortByLayout.setAlpha(0.5F);
            } else if (tempResultsData.size() > 1) {
                prepareResultKey(resultKeyList,tempResultsData,resultPriceKeyList);
                mResultLabel.setVisibility(View.VISIBLE);
                mResultLabelZero.setVisibility(View.GONE);
                setViewZeroResultLayout(false);
            } else {
                prepareResultKey(resultKeyList,tempResultsData,resultPriceKeyList);
                mResultLabel.setVisibility(View.VISIBLE);
                setViewZeroResultLayout(false);
                mSortByLayout.setOnClickListener(null);
                mSortByArrow.setOnClickListener(null);
                mSortByLayout.setAlpha(0.5F);
            }
            setWLButtonDisplay(true);
        }
    }

    /**
     * this method is used to set the data after searching on the wine list screen
     */
    public void setDataAfterSearch() {
        // Reapplies the saved sort and reruns the refine mapping on the calling thread, where
        // mappingDBWineList updates the views directly when that thread is the main one.
        SortByWineSearch sortByItem = CommonUtils.convertJsonToClass(
                PreferenceManager.SORT_BY_CATEGORY.getStringValue(getActivity()), SortByWineSearch.class);
        String sortByCategory = "";
        boolean isSortBy = false;
        if (sortByItem != null){
            if (sortByItem.isSortBy()) {
                String value = sortByItem.getCategory();
                mSortByHintText.setText(value);
                sortByCategory = sortByItem.getSortByQuery();
                isSortBy = sortByItem.isSortBy();
            } else {
                // With a saved but inactive sort, the hint returns to its default text.
                mSortByHintText.setText(R.string.hint_text_sorting_by);
            }
        }

        if (mRefineModel != null) {
            mappingDBWineList(mRefineModel, isSortBy, sortByCategory);
        }
    }

    /**
     * this method is used to the set the click to the sort by button
     * @param resultWine list item
     */
    public void setSortByButton(List<WinesModel> resultWine) {
        // Sorting is clickable only with more than one result.
        if (resultWine.size() > 1) {
            mSortByLayout.setOnClickListener(this);
            mSortByArrow.setOnClickListener(this);
        } else {
            mSortByLayout.setOnClickListener(null);
            mSortByArrow.setOnClickListener(null);
        }
    }

    private void setWineModelValidator() {
        // In wine-moment mode each downloaded wine's wineID is overwritten with its genome id, so
        // the wine returned to the caller carries the genome id.
        if(fromMyWineMoment && mWines!=null) {
            if(!CommonUtils.isEmptyOrNullList(mWines.getWines())) {
                int countWines = mWines.getWines().size();

                for (int i = 0; i < countWines; i++) {
                    WinesModel item = mWines.getWines().get(i);
                    item.setWineID(item.getGenomeWineID());
                }
            }
        }

    }

}
