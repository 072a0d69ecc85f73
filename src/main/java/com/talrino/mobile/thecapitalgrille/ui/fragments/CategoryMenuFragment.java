/*
 * Builds the tabbed menu screen: the arguments supply the categories, their details, a restaurant
 * number and a start tab, and onViewCreated turns each category into one pager page. A category
 * whose details hold exactly one subcategory with menu items gets a SubcategoryMenuFragmentItem
 * filled in advance with wine pairings looked up in the local wine database. Any other category
 * gets a CategoryMenuFragmentItem that lists its subcategories. Both kinds of page call back into
 * this fragment, which turns subcategory and wine clicks into navigation requests with their own
 * bundles and logs an analytics event before opening a wine.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.adapters.CategoryMenuTabsPagerAdapter;
import com.dorvavio.droid.talrino.ui.model.Categories;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.CategoryDetailsList;
import com.dorvavio.droid.talrino.ui.model.MenuItem;
import com.dorvavio.droid.talrino.ui.model.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryMenuFragment extends CustomFragment implements CategoryMenuFragmentItem.SubcategoryMenuItemClickedListener, SubcategoryMenuFragmentItem.OnWineClickedListerner {

    public static final String EXTRA_CATEGORYLIST = "categoryList";
    public static final String EXTRA_CATEGORIES = "categories";

    public static final String EXTRA_RESTAURANT_NUMBER = "category";
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_SELECTED_CATEGORY = "selected_category";
    public static final String EXTRA_TAB_HEIGHT = "tabHeight";
    public static final String EXTRA_TITLE_CATEGORY = "title_category";
    public static final String WINE_PAIRING = "winePairing";
    public static final String IS_FROM_CACHE = "isFromCache";
    public static final String EXTRA_MENU_NAME = "menu_name";

    /**
     * Set only by handleArguments; the two lists are matched by category id, and mCategories fixes
     * the number and order of the tabs.
     */
    private List<CategoryDetails> mCategoryDetails;
    private List<Category> mCategories;
    /**
     * Read under the "category" key; when it is null or empty, prepareData skips every wine
     * lookup.
     */
    private String mRestaurantNumber;
    private int mSelectedCategory = 0;
    /**
     * Taken from the tab strip's layout height in onViewCreated and handed to every page as
     * EXTRA_TAB_HEIGHT.
     */
    private int mTabHeight = 0;
    /**
     * Kept only so that onSubcategoryMenuItemClicked can pass it on to the subcategory screen.
     */
    private WineServiceModel mWines;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the view exists, so the fields are set when onViewCreated builds the pages;
        // the page loop reads mCategories and mCategoryDetails directly, so the arguments must
        // carry both EXTRA_CATEGORYLIST and EXTRA_CATEGORIES.
        handleArguments();
        return inflater.inflate(R.layout.fragment_category_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.category_menu_pager);

        final TabLayout mSlidingTabLayout = view.findViewById(R.id.tabs);
        // Read before the adapter is built, because getAllFragments copies this value into each
        // page's arguments.
        mTabHeight = mSlidingTabLayout.getLayoutParams().height;

        viewPager.setAdapter(new CategoryMenuTabsPagerAdapter(getChildFragmentManager(), getAllFragments(), mCategories));
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(mSelectedCategory);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mSlidingTabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates the tabs from the adapter's page titles, so the custom
        // upper-case views can only be applied after it.
        setCustomTabText(mSlidingTabLayout);
        // After a short delay, selects the tab at the pager's current item so that the tab strip
        // matches the page chosen from EXTRA_SELECTED_CATEGORY.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab selectedTab = mSlidingTabLayout.getTabAt(viewPager.getCurrentItem());
                selectedTab.select();
            }
        }, 100);
    }

    /**
     * Produces one page for each entry of mCategories, in the same order, by scanning
     * mCategoryDetails for details with the same id, ignoring case. Example: take categories A and
     * B, where A's details hold one subcategory with three menu items and B's hold two
     * subcategories; page 0 is then a SubcategoryMenuFragmentItem and page 1 a
     * CategoryMenuFragmentItem. A category with no matching details still gets a
     * CategoryMenuFragmentItem, but without EXTRA_CATEGORY_ITEM.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mCategories.size(); i++) {
            CategoryMenuFragmentItem instance = new CategoryMenuFragmentItem();
            SubcategoryMenuFragmentItem subcategoryMenuFragmentItem = new SubcategoryMenuFragmentItem();
            subcategoryMenuFragmentItem.setNavigationListener(getScreenNavigationListener());
            instance.setParentFragment(this);
            Bundle args = new Bundle();
            boolean singleSubcategory = false;
            for (CategoryDetails details : mCategoryDetails) {
                if (details.getCategoryId().equalsIgnoreCase(mCategories.get(i).getId())) {
                    // The single-subcategory page needs a non-empty menu; a lone subcategory with
                    // an empty menu falls through to the list page.
                    if (details.getSubCategories().size() == 1 && !details.getSubCategories().get(0).getMenu().isEmpty()) {
                        singleSubcategory = true;

                        // The loop runs once here, since the list has exactly one element; the
                        // subcategory gets the category's name before prepareData copies that name
                        // onto each menu item.
                        for (SubCategory subCategory : details.getSubCategories()) {
                            args.putSerializable("subcategoryitem", subCategory);
                            subCategory.setCategoryName(mCategories.get(i).getName());
                            prepareData(subCategory, subcategoryMenuFragmentItem);
                        }
                    } else {
                        args.putString(EXTRA_TITLE_CATEGORY, mCategories.get(i).getName());
                        args.putSerializable(CategoryMenuFragmentItem.EXTRA_CATEGORY_ITEM, details);
                    }
                }
            }
            // List pages get the id, the Category model and the tab height; single-subcategory
            // pages get only the subcategory and the tab height, because prepareData has already
            // pushed their menu data in.
            if (!singleSubcategory) {
                args.putString(EXTRA_CATEGORY_ID, mCategories.get(i).getId());
                args.putSerializable(EXTRA_CATEGORY, mCategories.get(i));
                args.putInt(EXTRA_TAB_HEIGHT, mTabHeight);
                instance.setArguments(args);
                fragments.add(instance);
            } else {
                args.putInt(EXTRA_TAB_HEIGHT, mTabHeight);
                subcategoryMenuFragmentItem.setArguments(args);
                subcategoryMenuFragmentItem.setParentFragment(this);
                fragments.add(subcategoryMenuFragmentItem);
            }
        }
        return fragments;
    }

    /**
     * Builds a map from each menu item id to its paired wines and hands it to the page through
     * getInstance, together with the menu, the legal disclaimer and the long description. Every
     * menu item gets an entry; the list is empty when the item has no pairing ids, when
     * mRestaurantNumber is null or empty, or when the database returns nothing. Menu items that
     * share an id keep only the last list.
     */
    private void prepareData(SubCategory subCategory, SubcategoryMenuFragmentItem subcategoryMenuFragmentItem) {
        HashMap<String, List<WinesModel>> winePairingMap = new HashMap<>();
        String longDisclaimer = subCategory.getLegalDisclaimer();
        String categoryHeroImage = subCategory.getLongDescription();
        for (int i = 0; i < subCategory.getMenu().size(); i++) {
            MenuItem menuItem = subCategory.getMenu().get(i);
            menuItem.setCategory(subCategory.getCategoryName());
            List<String> mainWinePairingIds = menuItem.getWinePairingIds();
            List<String> winePairingIds = new ArrayList<>();
            List<WinesModel> minorThirdWines = new ArrayList<>();
            if (!mainWinePairingIds.isEmpty() && !CommonUtils.isEmptyTextOrNull(mRestaurantNumber)) {
                winePairingIds.addAll(mainWinePairingIds);
                // Build a comma-separated list of quoted ids
                String winePairingIDString = "";
                for (String id : winePairingIds) {
                    // Each id goes through sqlEscapeString, which wraps it in single quotes and
                    // doubles any quote inside it, so ids 12 and 34 become '12','34' once the
                    // trailing comma is cut below.
                    winePairingIDString += DatabaseUtils.sqlEscapeString(id) + ",";
                }
                if (!winePairingIDString.isEmpty()) {
                    winePairingIDString = winePairingIDString.substring(0, winePairingIDString.length() - 1);
                }

                // The pairing-code query takes the restaurant number and this joined id list; a
                // null result is treated like an empty one.
                List<WinesModel> winesListByPairingCode = WineListDBSource.getInstance(getActivity()).getWinesListByPairingCode(mRestaurantNumber, winePairingIDString, true);
                if (winesListByPairingCode != null && !winesListByPairingCode.isEmpty()) {
                    minorThirdWines.addAll(winesListByPairingCode);
                }
                winePairingMap.put(menuItem.getId(), minorThirdWines);
            } else {
                winePairingMap.put(menuItem.getId(), minorThirdWines);
            }
        }
        subcategoryMenuFragmentItem.getInstance(winePairingMap, subCategory.getMenu(), longDisclaimer, categoryHeroImage);
    }

    /**
     * Replace each tab's title with a custom text view showing it in upper case
     */
    private void setCustomTabText(TabLayout tabLayout) {
        // Must run after setupWithViewPager, because the titles it reads come from the adapter;
        // upper-casing uses the device's default locale.
        int totalCount = tabLayout.getTabCount();
        TextView viewHolder = null;
        String tabTitle = "";
        for (int i = 0; i < totalCount; i++) {
            tabTitle = (tabLayout.getTabAt(i).getText()).toString();
            viewHolder = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.category_menu_tab_text, null);
            viewHolder.setText(tabTitle.toUpperCase());
            tabLayout.getTabAt(i).setCustomView(viewHolder);
        }
    }

    /**
     * Leaves every field at its default when the bundle is missing or lacks either list;
     * mSelectedCategory then stays on the first tab.
     */
    private void handleArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        CategoryDetailsList details = (CategoryDetailsList) args.getSerializable(EXTRA_CATEGORYLIST);
        Categories categories = (Categories) args.getSerializable(EXTRA_CATEGORIES);

        if (details == null || categories == null) {
            return;
        }

        mRestaurantNumber = args.getString(EXTRA_RESTAURANT_NUMBER);
        mCategories = categories.getCategories();

        mCategoryDetails = details.getCategoriesDetailsList();
        mWines = (WineServiceModel) args.getSerializable(WINE_PAIRING);
        mSelectedCategory = args.getInt(EXTRA_SELECTED_CATEGORY, 0);
    }

    /**
     * Forwards the chosen details, the tapped row and its title to the subcategory screen; the
     * literal keys "winePairing" and "category" are the same strings as WINE_PAIRING and
     * EXTRA_RESTAURANT_NUMBER.
     */
    @Override
    public void onSubcategoryMenuItemClicked(CategoryDetails category, int subcategorySelected, String title_category) {
        Bundle b = new Bundle();
        b.putSerializable("subcategory", category);
        b.putSerializable("winePairing", mWines);
        b.putInt("selected_subcategory", subcategorySelected);
        b.putString("subcategory_name", title_category);
        b.putString("category", mRestaurantNumber);

        sendNavigationData(FragmentNavigation.VIEW_SUBCATEGORY, b);
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * The screen title comes from this resource, since getActivityTitle returns null.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.menu_screen_title;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Logs the analytics event before navigating; the restaurant number sent here is the preferred
     * restaurant from PreferenceManager, not mRestaurantNumber.
     */
    @Override
    public void onWineClicked(WinesModel bean, String menuName) {
        setTalrinoAnalyticsForWine(bean, menuName);

        Bundle winDetData = new Bundle();
        winDetData.putInt("genomeWineId", bean.getGenomeWineID());
        winDetData.putInt("wineItemId", bean.getWineID());
        winDetData.putSerializable("wineItemDetail", bean);
        winDetData.putString("restaurantNumber", PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()));
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, winDetData);
    }

    private void setTalrinoAnalyticsForWine(WinesModel bean, String menuName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tcg.menuWineDetails.MenuItem", menuName);
        // Name and vintage are joined by a space, so a wine named X with vintage 2015 is logged as
        // "X 2015".
        map.put("tcg.menuWineDetails.Item", bean.getName() + " " + bean.getVintage());
        map.put("tcg.menuWineDetails.ItemCategory", bean.getVarietalName());

        TalrinoAnalyticUtils.setActionAnalyticWithParam("View Menu Pairing Wine Details", map);
    }
}
