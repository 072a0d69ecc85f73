/*
 * Shows a restaurant menu category as swipeable tabs, one child page per subcategory. onCreate
 * reads the arguments into fields, and onActivityCreated starts PreparingDataTask. That task
 * builds each child fragment off the main thread; onPostExecute then attaches the pager adapter
 * and tabs. Menu pages get their paired wines from a cached per-subcategory list when one matches,
 * or else from the wine database, and the cache is written only when none existed yet. A second
 * path, from getWinePairForSubcategory through showMenuWinePairingResult, gathers wines per menu
 * item in optionItemsCollection and builds the pager once the index equals maxSubCategoryIndex.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListPairingMenuModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinePairingMenuListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinePairingMenuModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.adapters.SubcategoryMenuTabsPagerAdapter;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.MenuItem;
import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Displays the tabs and {@link SubcategoryMenuFragmentItem}s
 */
public class SubCategoryMenuFragment extends CustomFragment implements CategoryMenuFragmentItem.SubcategoryMenuItemClickedListener,
        SubcategoryMenuFragmentItem.OnWineClickedListerner {

    /** The key used to store the position of the selected subcategory */
    public static final String EXTRA_SELECTED_SUB_CATEGORY = "selected_subcategory";
    /** The key used to read a category specific details data from the extras. */
    public static final String EXTRA_SUB_CATEGORY = "subcategory";
    /**
     * Key for the screen title; handleArguments substitutes "MENU" when it is empty or null.
     */
    public static final String EXTRA_SUB_CATEGORY_NAME = "subcategory_name";
    /**
     * Key for the WineServiceModel, which is only read here and passed on unchanged when a nested
     * category is opened.
     */
    public static final String WINE_PAIRING = "winePairing";

    private TabLayout mSlidingTabLayout;
    /**
     * Pager page selected once the adapter is attached; it defaults to the first tab.
     */
    private int mSelectedSubcategory = 0;
    private List<SubCategory> mSubcategories = null;
    /**
     * Read from the "category" argument; when it is empty or null, no menu item gets any wine
     * lookup.
     */
    private String mRestaurantNumber;
    private WineServiceModel mWines;
    private String subCategoryName = "";
    /**
     * Captured in onActivityCreated and handed to every child page as "tabHeight".
     */
    private int mTabHeight = 0;
    /**
     * True from task start until a pager is shown, so onResume does not dismiss the progress
     * dialog while loading.
     */
    private boolean isRequesting = false;
    private boolean isOnPause = false;
    /**
     * Collects new cache records built by prepareData; doInBackground saves it only if no cache
     * exists.
     */
    private List<WineListPairingMenuModel> wineListPairingMenuModels;
    /**
     * Reset by each prepareData call; once true it stops the cache search and suppresses building
     * a new cache record.
     */
    private boolean isSubCategoryIdMatch = false;

    private SubcategoryMenuTabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private PreparingDataTask mPreparingDataTask;

    /**
     * Returns right minus left, so the higher bottle price sorts first: left 30 and right 50 give
     * 20, placing the 50 wine ahead.
     */
    public static final Comparator<WinesModel> ASCENDING_PRICE = new Comparator<WinesModel>() {
        @Override
        public int compare(WinesModel left, WinesModel right) {
            //execute descending order
            return (int) (right.getBottlePrice() - left.getBottlePrice());
        }
    };

    /**
     * One map per subcategory index, keyed by menu item id, holding that item's wines;
     * collectMenuWinePair fills it and it is cleared after display.
     */
    ArrayList<HashMap<String, List<WinesModel>>> optionItemsCollection = new ArrayList<>();
    /**
     * Compared with the subcategory index in isSubCategoryComplete to decide when the pager is
     * shown.
     */
    int maxSubCategoryIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before any view exists, so mSubcategories and
        // mRestaurantNumber are ready when the task starts.
        handleArguments();
        // Created once per fragment instance; if the view is rebuilt, the list is still filled and
        // doInBackground skips rebuilding and returns it.
        fragments = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.subcategory_menu_pager);
        mSlidingTabLayout = (TabLayout) view.findViewById(R.id.tabs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        wineListPairingMenuModels = new ArrayList<>();
        // Read after the view is created, since mSlidingTabLayout is only found in onViewCreated.
        mTabHeight = mSlidingTabLayout.getLayoutParams().height;
        // Set before the task starts, so onResume cannot dismiss the dialog while data is still
        // being prepared.
        isRequesting = true;
        progressDialog(true);
        mPreparingDataTask = new PreparingDataTask();
        mPreparingDataTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With cancel(false) a running doInBackground still finishes, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so the destroyed views are not touched.
        mPreparingDataTask.cancel(false);
    }

    /**
     * Replaces each tab's label with an inflated TextView showing the upper-cased title; it must
     * run after setupWithViewPager, which creates the tabs from the adapter.
     */
    private void setCustomTabText(TabLayout mSlidingTabLayout) {
        for (int i = 0; i < mSlidingTabLayout.getTabCount(); i++) {
            String title = mSlidingTabLayout.getTabAt(i).getText().toString();
            TextView mText = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.category_menu_tab_text, null);
            mText.setText(title.toUpperCase());
            mSlidingTabLayout.getTabAt(i).setCustomView(mText);
        }
    }

    @Override
    protected String getActivityTitle() {
        return subCategoryName;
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
    protected int getActivityTitleRes() {
        return 0;
    }

    /**
     * Handles the fragment arguments
     */
    private void handleArguments() {
        Bundle extras = getArguments();
        if (extras == null) {
            // No extras received, nothing to do
            return;
        }
        // If either the bundle or the details are missing, mSubcategories stays null, and the
        // task's loop over it would then fail.
        CategoryDetails details = (CategoryDetails) extras.getSerializable(EXTRA_SUB_CATEGORY);
        // Read before the details check, so the restaurant number is kept even when no details
        // arrive.
        mRestaurantNumber = extras.getString("category");
        if (details == null) {
            return;
        }
        mSubcategories = details.getSubCategories();
        mSelectedSubcategory = extras.getInt(EXTRA_SELECTED_SUB_CATEGORY, 0);
        subCategoryName = extras.getString(EXTRA_SUB_CATEGORY_NAME);
        mWines = (WineServiceModel) extras.getSerializable(WINE_PAIRING);
        if (CommonUtils.isEmptyTextOrNull(subCategoryName))
            subCategoryName =  "MENU";

    }

    /**
     * Builds the menu-id-to-wines map for one menu page and passes it to the item. It looks for
     * the first cached record whose subcategory id matches, ignoring case. It stamps each menu
     * item with the category and subcategory names. For each item that has pairing ids, it takes
     * the wines from the cached record for that menu id; with no cached match, it queries the
     * database using all the item's ids at once.
     */
    private void prepareData(SubCategory subCategory, SubcategoryMenuFragmentItem item) {

        WinePairingMenuListModel winePairingMenuListModel = CacheUtils.getWineListWithPairingCache(getActivity());

        isSubCategoryIdMatch = false;
        List<WinePairingMenuModel> winePairingMenuModels = null;

        if (winePairingMenuListModel != null && winePairingMenuListModel.getWineListPairingMenuModels() != null) {
            List<WineListPairingMenuModel> WineListPairingMenuModels = winePairingMenuListModel.getWineListPairingMenuModels();

            if (!WineListPairingMenuModels.isEmpty()) {

                for (int i = 0; i < WineListPairingMenuModels.size() && !isSubCategoryIdMatch; i++) {
                    if (WineListPairingMenuModels.get(i).getSubCategoryId().equalsIgnoreCase(subCategory.getId())) { // found
                        isSubCategoryIdMatch = true;
                        // When this is set, the per-item lookups below read from the cache instead
                        // of the database.
                        winePairingMenuModels = WineListPairingMenuModels.get(i).getWinePairingMenuModelList();
                    }
                }
            }
        }

        HashMap<String, List<WinesModel>> listDataChild = new HashMap<>();
        String legalDisclaimer = subCategory.getLegalDisclaimer();
        String longDesc = subCategory.getLongDescription();

        //store in cache
        List<WinePairingMenuModel> winePairingMenuModelList = new ArrayList<>();
        final WineListPairingMenuModel wineListPairingMenuModel = new WineListPairingMenuModel();


        for (int x = 0; x < subCategory.getMenu().size(); x++) {
            MenuItem menuItem = subCategory.getMenu().get(x);
            subCategory.getMenu().get(x).setCategory(subCategoryName);
            subCategory.getMenu().get(x).setSubCategory(subCategory.getName());
            List<String> winePairingIds = menuItem.getWinePairingIds();
            List<WinesModel> wines = new ArrayList<>();
            List<WinesModel> tmpWines;
            if (!winePairingIds.isEmpty() && !CommonUtils.isEmptyTextOrNull(mRestaurantNumber)) {
                tmpWines = new ArrayList<>();
                String winePairingIdList = "";
                // Quotes and joins the ids for the database query: ids A12 and B7 become
                // 'A12','B7' once the trailing comma is trimmed.
                for (String winePairingId : winePairingIds) {
                    winePairingIdList += "'" + winePairingId + "',";
                }
                if (!winePairingIdList.isEmpty())
                    winePairingIdList = winePairingIdList.substring(0, winePairingIdList.length() - 1); //remove the last "," character

                // Non-null only when a cached subcategory matched; an item with no cached menu id
                // keeps an empty wine list.
                if (winePairingMenuModels != null) {
                    for (int j = 0; j < winePairingMenuModels.size(); j++) {
                        if (winePairingMenuModels.get(j).getMenuId().equalsIgnoreCase(menuItem.getId())) {
                            wines = winePairingMenuModels.get(j).getWineList();
                            break;
                        }
                    }

                } else {
                    List<WinesModel> winesModels = WineListDBSource.getInstance(getActivity()).getWinesListByPairingCode(mRestaurantNumber, winePairingIdList, true);

                    if (winesModels != null && !winesModels.isEmpty()) {
                        tmpWines.addAll(winesModels);
                    }
                    wines.addAll(tmpWines);
                }
            }

            //store in cache
            if (!isSubCategoryIdMatch) {
                WinePairingMenuModel winePairingMenuModel = new WinePairingMenuModel();
                winePairingMenuModel.setMenuId(menuItem.getId());
                winePairingMenuModel.setWineList(wines);
                winePairingMenuModelList.add(winePairingMenuModel);

                wineListPairingMenuModel.setSubCategoryId(subCategory.getId());
                wineListPairingMenuModel.setWinePairingMenuModelList(winePairingMenuModelList);

                wineListPairingMenuModels.add(wineListPairingMenuModel);
            }

            // Items without pairing ids, or without a restaurant number, map to an empty list.
            listDataChild.put(menuItem.getId(), wines);
        }

        // Hands the map, the stamped menu items, the disclaimer and the long description to the
        // child page.
        item.getInstance(listDataChild, subCategory.getMenu(), legalDisclaimer, longDesc);
    }

    /**
     * Logs the analytics event and then navigates to wine details. The restaurant number comes
     * from the preferred-restaurant preference, not from mRestaurantNumber.
     */
    @Override
    public void onWineClicked(WinesModel wine, String menuItemName) {
        setTalrinoAnalyticsForWine(wine, menuItemName);
        final Bundle args = new Bundle();
        args.putInt("wineItemId", wine.getWineID());
        args.putInt("genomeWineId", wine.getGenomeWineID());
        args.putSerializable("wineItemDetail", wine);
        args.putString("restaurantNumber", PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()));
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, args);
    }

    /**
     * Fired by a nested category page. It fills the same keys that handleArguments reads, and
     * passes mWines and mRestaurantNumber along unchanged.
     */
    @Override
    public void onSubcategoryMenuItemClicked(CategoryDetails subCategory,
                                             int subcategoryPosition, String categoryName) {

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SUB_CATEGORY, subCategory);
        args.putSerializable(WINE_PAIRING, mWines);
        args.putInt(EXTRA_SELECTED_SUB_CATEGORY, subcategoryPosition);
        args.putString(EXTRA_SUB_CATEGORY_NAME, categoryName);
        args.putString("category", mRestaurantNumber);
        sendNavigationData(FragmentNavigation.VIEW_SUBCATEGORY, args);
    }

    /**
     * Builds the child fragments off the main thread, including the cache and database reads in
     * prepareData. The UI is updated in onPostExecute.
     */
    class PreparingDataTask extends AsyncTask<String, Integer, List<Fragment>> {

        @Override
        protected List<Fragment> doInBackground(String... params) {

            // Builds only on the first run; later runs return the list already built.
            if (fragments == null || fragments.isEmpty()) {
                for (int i = 0; i < mSubcategories.size(); i++) {
                    List<SubCategory> subCategories = mSubcategories.get(i).getMenucategories();
                    boolean hasSubCategories = subCategories != null && !subCategories.isEmpty();

                    // A subcategory with its own menu items, or with exactly one nested
                    // subcategory, becomes a menu page. With several nested subcategories and no
                    // items it becomes a category page, and with neither it gets no fragment. For
                    // example, two nested subcategories plus menu items give a menu page of the
                    // parent itself.
                    if ((hasSubCategories && subCategories.size() == 1) || !mSubcategories.get(i).getMenu().isEmpty()) {
                        // Got menu data, create fragment to populate the fragments list of the adapter
                        SubcategoryMenuFragmentItem item = new SubcategoryMenuFragmentItem();
                        item.setNavigationListener(getScreenNavigationListener());
                        Bundle args = new Bundle();
                        // Exactly one nested subcategory is shown directly, in place of its
                        // parent.
                        SubCategory subCategory = hasSubCategories && subCategories.size() == 1 ?
                                subCategories.get(0) : mSubcategories.get(i);
                        args.putSerializable("subcategoryitem",
                                subCategory);
                        args.putInt("tabHeight", mTabHeight);
                        item.setArguments(args);
                        item.setParentFragment(SubCategoryMenuFragment.this);

                        //get wine menu pairing
                        prepareData(subCategory, item);

                        fragments.add(item);
                    } else if (hasSubCategories && subCategories.size() > 1) {
                        CategoryMenuFragmentItem item = new CategoryMenuFragmentItem();
                        item.setNavigationListener(getScreenNavigationListener());
                        // The nested page gets a CategoryDetails and a Category built from the
                        // parent's id, name and nested subcategories, with an empty image list.
                        CategoryDetails cd = new CategoryDetails();
                        cd.setCategoryId(mSubcategories.get(i).getId());
                        cd.setSubCategories(mSubcategories.get(i).getMenucategories());
                        Category category = new Category();
                        category.setId(mSubcategories.get(i).getId());
                        category.setName(mSubcategories.get(i).getName());
                        category.setImages(new ArrayList<>());
                        Bundle args = new Bundle();
                        args.putSerializable("categoryitem", cd);
                        args.putSerializable("category", category);
                        args.putInt("tabHeight", mTabHeight);
                        item.setArguments(args);
                        item.setParentFragment(SubCategoryMenuFragment.this);

                        fragments.add(item);
                    }
                }

                // Saves the cache only when none existed, so a cache that is already there is
                // never replaced here.
                WinePairingMenuListModel data = CacheUtils.getWineListWithPairingCache(getActivity());

                if (data == null) {
                    CacheUtils.setWineListWithWinePairingCache(getActivity(), wineListPairingMenuModels);
                }
            }

            return fragments;
        }

        @Override
        protected void onPostExecute(List<Fragment> fragments) {
            isRequesting = false;

            if (mAdapter == null) {
                mAdapter = new SubcategoryMenuTabsPagerAdapter(getChildFragmentManager(), fragments, mSubcategories);
            }

            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(mSelectedSubcategory);
            viewPager.setOffscreenPageLimit(1);
            mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mSlidingTabLayout.setupWithViewPager(viewPager);
            setCustomTabText(mSlidingTabLayout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
                }
            }, 100);

            progressDialog(false);
        }
    }

    /**
     * Builds the wine pairings for the subcategory at this position. Each pairing id is queried on
     * its own, the results are sorted by the highest price first, and only three are kept. Prices
     * 20, 80, 45, 60 and 30 keep 80, 60 and 45. A subcategory with no menu items never reaches
     * collectMenuWinePair, so it gets no page.
     */
    private void getWinePairForSubcategory(int position){
        SubCategory subCategory = mSubcategories.get(position);
        String legalDisclaimer = subCategory.getLegalDisclaimer();
        String longDesc = subCategory.getLongDescription();

        for (int i = 0; i < subCategory.getMenu().size(); i++) {
            MenuItem menuItem = subCategory.getMenu().get(i);
            List<String> winePairingIds = menuItem.getWinePairingIds();
            List<WinesModel> wines = new ArrayList<>();
            if (!winePairingIds.isEmpty() && !CommonUtils.isEmptyTextOrNull(mRestaurantNumber)) {
                for (int j = 0; j < winePairingIds.size(); j++) {

                    setWinePairForSingleMenu(wines, winePairingIds.get(j));
                }

                Collections.sort(wines, ASCENDING_PRICE);
                // keep only the first three wines
                if (wines.size() > 3) {
                    wines.subList(3, wines.size()).clear();
                }
            }

            //collect menu wine data
            collectMenuWinePair(i, subCategory.getMenu().size() - 1, menuItem.getId(), wines, legalDisclaimer, position, subCategory.getMenu(), longDesc);
        }
    }

    /**
     * Passes one unquoted pairing id as the code and appends any wines found to the caller's list.
     */
    private void setWinePairForSingleMenu(List<WinesModel> wines, String winePairingIdsValue) {
        List<WinesModel> winesModels = WineListDBSource.getInstance(getActivity()).getWinesListByPairingCode(mRestaurantNumber, winePairingIdsValue, true);

        if (winesModels != null && !winesModels.isEmpty()) {
            wines.addAll(winesModels);
        }
    }

    /**
     * Stores one menu item's wines in the map for its subcategory. At the last menu index it
     * builds that subcategory's page.
     */
    private void collectMenuWinePair(final int menuIndex, final int lastMenuIndex, final String menuItemId, final List<WinesModel> theWinesModel, final String legalDisclaimer, final  int subCategoryIndex, final List<MenuItem> menuItems, final String longDesc){
        try {
            optionItemsCollection.get(subCategoryIndex).put(menuItemId, theWinesModel);

            if (menuIndex == lastMenuIndex){
                // A copy is passed, so the map held in optionItemsCollection is not the one
                // cleared inside completeWinePairingForSubcategory.
                completeWinePairingForSubcategory(legalDisclaimer, subCategoryIndex, menuItems, new HashMap<>(optionItemsCollection.get(subCategoryIndex)), longDesc);
            }
        }
        catch (IndexOutOfBoundsException e){
            Log.e("ERROR", "an index out of bounds exception was thrown", e);
            HashMap<String, List<WinesModel>> listDataChild = new HashMap<>();
            optionItemsCollection.add(subCategoryIndex, listDataChild);
            collectMenuWinePair(menuIndex, lastMenuIndex, menuItemId, theWinesModel, legalDisclaimer, subCategoryIndex, menuItems, longDesc);
        }
    }

    /**
     * Builds a menu page for the subcategory itself with the same arguments as the task path,
     * without substituting a single nested subcategory.
     */
    private SubcategoryMenuFragmentItem getSubcategoryFragmentItem(final int currentSubcategoryIndex){
        SubcategoryMenuFragmentItem item = new SubcategoryMenuFragmentItem();
        item.setNavigationListener(getScreenNavigationListener());
        Bundle args = new Bundle();
        SubCategory subCategory = mSubcategories.get(currentSubcategoryIndex);
        args.putSerializable("subcategoryitem",
                subCategory);
        args.putInt("tabHeight", mTabHeight);
        item.setArguments(args);
        item.setParentFragment(SubCategoryMenuFragment.this);

        return item;
    }

    private boolean isSubCategoryComplete(int currentSubcategoryIndex){
        return currentSubcategoryIndex == maxSubCategoryIndex;
    }

    /**
     * Synchronized, so concurrent completions add to fragments one at a time. The pager is shown
     * on the UI thread only after the subcategory at maxSubCategoryIndex finishes.
     */
    private synchronized void completeWinePairingForSubcategory(final String legalDisclaimer, final int subCategoryIndex, final List<MenuItem> menuItems, final HashMap<String, List<WinesModel>> listDataChild, final String longDesc){

        SubcategoryMenuFragmentItem item = getSubcategoryFragmentItem(subCategoryIndex);
        item.getInstance(listDataChild, menuItems, legalDisclaimer, longDesc);
        listDataChild.clear();

        fragments.add(item);
        if (isSubCategoryComplete(subCategoryIndex)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenuWinePairingResult();
                    // Cleared after display, so the next collection starts again from index 0.
                    optionItemsCollection.clear();
                }
            });
        }
    }

    /**
     * Sets up the pager the same way onPostExecute does, and also clears the loading flag and the
     * dialog first.
     */
    private void showMenuWinePairingResult() {
        progressDialog(false);
        isRequesting = false;

        if (mAdapter == null) {
            mAdapter = new SubcategoryMenuTabsPagerAdapter(getChildFragmentManager(), fragments, mSubcategories);
        }
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(mSelectedSubcategory);
        viewPager.setOffscreenPageLimit(1);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mSlidingTabLayout.setupWithViewPager(viewPager);
        setCustomTabText(mSlidingTabLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses the dialog on return from a pause, but only once loading has finished.
        if (!isRequesting && isOnPause) {
            progressDialog(false);
            isOnPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * Sends one event to both the app's analytics helper and AppsFlyer. The caller's menu item
     * name goes under the MenuItem key, the wine name and vintage joined by a space go under Item,
     * and the varietal goes under ItemCategory.
     */
    private void setTalrinoAnalyticsForWine(WinesModel wine, String categoryName) {
        String menuItemName = "tcg.menuWineDetails.MenuItem";
        String itemName = "tcg.menuWineDetails.Item";
        String categoryNameTag = "tcg.menuWineDetails.ItemCategory";
        String eventTag = "View Menu Pairing Wine Details";
        String wineDetails = wine.getName() + " " + wine.getVintage();
        HashMap wineEventMap = new HashMap<>();
        wineEventMap.put(menuItemName, categoryName);
        wineEventMap.put(itemName, wineDetails);
        wineEventMap.put(categoryNameTag, wine.getVarietalName());
        TalrinoAnalyticUtils.setActionAnalyticWithParam(eventTag, wineEventMap);
        AppsFlyerLib.getInstance().trackEvent(getActivity(),
                eventTag, wineEventMap);
    }
}
