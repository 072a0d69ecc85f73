/*
 * Hosts the restaurant menu screens (menu landing, category, sub-category and wine list details)
 * as fragments inside one drawer-and-footer layout. The first screen comes from intent extras in
 * setRouteMenu. Later moves arrive through onScreenNavigation, because each fragment created here
 * gets this activity as its navigation listener. Every transaction is tagged with a FragmentType
 * name, which lets the lookup helpers find retained fragments and lets onStackChanged turn a
 * back-stack entry name back into mCurrentFragmentType. The footer is hidden on the wine details
 * screen and shown again in onBackPressed.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity.FragmentType.CATEGORY;
import static com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity.FragmentType.MENU;
import static com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity.FragmentType.SUB_CATEGORY;
import static com.talrino.mobile.thecapitalgrille.ui.activity.MenuActivity.FragmentType.WINE_LIST_DETAILS;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CategoryMenuFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.MenuFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.SubCategoryMenuFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.text.ParseException;

public class MenuActivity extends AbstractBaseActivity implements ScreenNavigation, FooterView.FooterClickedListener {

    /**
     * Intent extra keys read by openMenuFragment; a missing restaurant id falls back to the saved
     * preferred restaurant.
     */
    public static final String INTENT_EXTRA_RESTAURANT_ID = "extraRestaurantID";
    public static final String INTENT_EXTRA_RESTAURANT_NUMBER = "extraRestaurantNumber";
    NavigationDrawerController mNavigationDrawerController;
    // Contains the information about the current view that is displayed
    private FragmentType mCurrentFragmentType = FragmentType.CATEGORY;
    /**
     * Category id taken from the intent on the menu route, held until openMenuFragment passes it
     * on, then cleared so that later menu openings do not reapply it.
     */
    private String selectedMenuCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        mNavigationDrawerController = new NavigationDrawerController(this);
        init();

        mFooterView = (FooterView) findViewById(R.id.footer);
        mFooterView.setFooterListener(this);

        // Routing runs last, after the layout and footer are set up.
        setRouteMenu();
    }

    /**
     * This method will set the initial screen based on the route that it was called from
     */
    private void setRouteMenu() {
        FragmentNavigation viewRoutingInfo;
        Intent mIntent = getIntent();
        // With no extras at all the menu landing screen opens.
        if (mIntent.getExtras() != null) {

            // The route is a serializable FragmentNavigation extra; when it is absent the menu
            // route is used.
            if(mIntent.getSerializableExtra("TalrinoParserUrlWebView") != null) {
                viewRoutingInfo = (FragmentNavigation) mIntent.getSerializableExtra("TalrinoParserUrlWebView");
            } else {
                viewRoutingInfo = FragmentNavigation.VIEW_MENU;
            }

            switch (viewRoutingInfo) {
                case VIEW_CATEGORY:
                    // Initial screens pass false so the first screen is not pushed onto the back
                    // stack.
                    openCategoryMenuFragment(mIntent.getExtras(), false);
                    break;

                case VIEW_SUBCATEGORY:
                    openSubCategoryMenuFragment(mIntent.getExtras(), false);
                    break;

                case VIEW_MENU:
                default:
                    // The pairing category extra is only read on the menu route; the category and
                    // sub-category routes get the whole extras bundle as fragment arguments.
                    selectedMenuCategory = mIntent.getStringExtra("foodWinePairingCarIdExtra");
                    openMenuFragment();
                    break;
            }
        } else {
            openMenuFragment();
        }
    }

    @Override
    protected void onStackChanged(String name, int entryCount) {
        // An empty back stack resets the type to CATEGORY. Otherwise the entry name is mapped back
        // to the enum, for example "WINE_LIST_DETAILS" becomes WINE_LIST_DETAILS. This works
        // because every transaction uses FragmentType.name() as its name, and valueOf throws
        // IllegalArgumentException for any other string.
        if(entryCount == 0){
            mCurrentFragmentType = FragmentType.CATEGORY;
        }else{
            mCurrentFragmentType = FragmentType.valueOf(name);
        }
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        // Returning false means the base class is not asked to inflate its default action bar
        // menu.
        return false;
    }

    @Override
    public void onScreenNavigation(FragmentNavigation viewAfter, Bundle arguments) {

        // Requests raised by the hosted fragments. Values not listed fall to the default branch
        // and are ignored.
        switch (viewAfter) {
            case VIEW_RETURN_TO_MENU:
                returnToMenuLanding();
                break;

            case VIEW_CATEGORY:
                openCategoryMenuFragment(arguments, true);
                break;

            case WINE_LIST_DETAILS:
                openWineListDetailsFragment(arguments);
                break;

            case VIEW_SUBCATEGORY:
                // A sub-category opened from a fragment always gets a new instance (overwrite
                // true) and is pushed onto the back stack. The initial route reuses a retained one
                // instead.
                openSubCategoryMenuFragment(arguments, true, true);
                break;

            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;

            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            default:
                break;
        }
    }

    private void returnToMenuLanding() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, leaving only the
        // screen added without a back-stack entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Opens the menu fragment, passing it the restaurant and the selected menu category.
     */
    private void openMenuFragment() {
        mCurrentFragmentType = MENU;
        MenuFragment fragment = getMenuFragmentFragment();

        // Only a newly created fragment is given the listener; a retained one is expected to have
        // it already.
        if (fragment == null) {
            fragment = new MenuFragment();
            fragment.setNavigationListener(this);
        }

        Intent intent = getIntent();

        Bundle arguments = new Bundle();

        String restaurantId = intent.getStringExtra(INTENT_EXTRA_RESTAURANT_ID);
        String restaurantNumber = intent.getStringExtra(INTENT_EXTRA_RESTAURANT_NUMBER);

        // An empty or null intent id is replaced by the stored preferred restaurant id.
        if (CommonUtils.isEmptyTextOrNull(restaurantId)) {
            restaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(this);
        }

        // The category is passed once and then cleared, so returning to the menu later does not
        // preselect it again.
        if (!TextUtils.isEmpty(selectedMenuCategory)) {
            arguments.putString("foodWinePairingCarIdExtra", selectedMenuCategory);
            selectedMenuCategory = null;
        }

        // Arguments are attached only when a restaurant id exists. For example, no intent id and
        // no saved preference means neither the id nor the category reaches the fragment.
        if (!TextUtils.isEmpty(restaurantId)) {
            arguments.putString("restaurantId", restaurantId);
            arguments.putString("restaurantNumber", restaurantNumber);
            // Merging into existing arguments keeps keys a retained fragment already has, while
            // same-named keys are overwritten.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(arguments);
            } else {
                fragment.setArguments(arguments);
            }
        }

        // The menu screen is never added to the back stack.
        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    /**
     * Creates/Retrieves the Category menu fragment and will then transition to the new fragment.
     *
     * @param arguments - fragment arguments
     * @param addToBackStack - determines if the fragment transaction should be added to the back stack
     */
    private void openCategoryMenuFragment(Bundle arguments, boolean addToBackStack) {
        mCurrentFragmentType = CATEGORY;
        CategoryMenuFragment fragment = getCategoryMenuFragmentFragment();

        if (fragment == null) {
            fragment = new CategoryMenuFragment();
            fragment.setNavigationListener(this);
        }

        // New keys overwrite same-named keys in a retained fragment's arguments; other existing
        // keys stay.
        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(arguments);
        } else {
            fragment.setArguments(arguments);
        }

        makeFragmentTransaction(fragment, addToBackStack, mCurrentFragmentType.name());
    }

    /**
     * Creates/Displays the subCategory fragment, making a fragment transaction and updating the current fragment type.
     *
     * @param arguments - fragment arguments
     * @param addToBackStack - Determines if the current fragment transaction should be added to the back stack
     */
    private void openSubCategoryMenuFragment(Bundle arguments, boolean addToBackStack) {
        // The two-argument form reuses a retained sub-category fragment when one exists.
        openSubCategoryMenuFragment(arguments, addToBackStack, false);
    }

    private void openSubCategoryMenuFragment(Bundle arguments, boolean addToBackStack, boolean overwrite) {
        mCurrentFragmentType = SUB_CATEGORY;
        SubCategoryMenuFragment fragment;

        // With overwrite set, the tagged lookup is skipped so a fresh fragment is always built.
        if (overwrite) {
            fragment = null;
        } else {
            fragment = getSubCategoryMenuFragmentFragment();
        }

        if (fragment == null) {
            fragment = new SubCategoryMenuFragment();
            fragment.setNavigationListener(this);
        }

        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(arguments);
        } else {
            fragment.setArguments(arguments);
        }

        makeFragmentTransaction(fragment, addToBackStack, mCurrentFragmentType.name());
    }

    /**
     * Determines if a MenuFragment already exists.
     *
     * @return
     *      Null or retained MenuFragment
     */
    private MenuFragment getMenuFragmentFragment() {
        // The fragment is found by its FragmentType tag. The result is null when there is no such
        // tag or when the tag holds a fragment of another class.
        Fragment menuFragment = getFragment(MENU.name());
        if (menuFragment != null && menuFragment instanceof MenuFragment) {
            return (MenuFragment) menuFragment;
        }
        return null;
    }

    /**
     * Determines if a CategoryMenuFragment already exists.
     *
     * @return
     *      Null or retained CategoryMenuFragment
     */
    private CategoryMenuFragment getCategoryMenuFragmentFragment() {
        // Same tag-based lookup as the menu helper, using the CATEGORY tag.
        Fragment categoryFragment = getFragment(CATEGORY.name());
        if (categoryFragment != null && categoryFragment instanceof CategoryMenuFragment) {
            return (CategoryMenuFragment) categoryFragment;
        }
        return null;
    }

    /**
     * Determines if a SubCategoryMenuFragment already exists.
     *
     * @return
     *      Null or retained SubCategoryMenuFragment
     */
    private SubCategoryMenuFragment getSubCategoryMenuFragmentFragment() {
        // Same tag-based lookup, using the SUB_CATEGORY tag.
        Fragment fragment = getFragment(SUB_CATEGORY.name());
        if (fragment != null && fragment instanceof SubCategoryMenuFragment) {
            return (SubCategoryMenuFragment) fragment;
        }
        return null;
    }

    /**
     * This method will handle displaying the wine list details, and will initiate a fragment transaction to display the screen.
     *
     * @param arguments - retrieved from the onScreenNavigation() method. If will be used as parameters for the fragment transaction
     */
    private void openWineListDetailsFragment(Bundle arguments) {
        // Disable the footer on the details screen
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = WINE_LIST_DETAILS;
        WineListDetailFragment fragment = getWineListDetailsFragment();

        if (fragment == null) {
            fragment = new WineListDetailFragment();
        }

        // Unlike the other open methods, the listener is set on both new and retained fragments.
        fragment.setNavigationListener(this);

        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(arguments);
        } else {
            fragment.setArguments(arguments);
        }

        // The details screen is always pushed onto the back stack so Back returns to the screen
        // beneath it.
        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    /**
     * Determines if a WineListDetailFragment already exists.
     *
     * @return
     *      Null or retained WineListDetailFragment
     */
    private WineListDetailFragment getWineListDetailsFragment() {
        // Same tag-based lookup, using the WINE_LIST_DETAILS tag.
        Fragment categoryFragment = getFragment(WINE_LIST_DETAILS.name());

        if (categoryFragment != null && categoryFragment instanceof WineListDetailFragment) {
            return (WineListDetailFragment) categoryFragment;
        }

        return null;
    }


    /**
     * Required by an implemented interface; this screen takes no action here.
     */
    @Override
    public void setPrepopulateId() {
    }

    /**
     * Required by an implemented interface; this screen takes no action here.
     */
    @Override
    public void onShowSearchLocation() {
    }

    @Override
    public void onShowOfflineMenu() {
        // Offline menu requests only show the base class's offline dialog.
        showOfflineModeDialog();
    }

    /**
     * Constant names double as fragment tags and back-stack entry names, so renaming one breaks
     * lookups and onStackChanged.
     */
    public enum FragmentType {
        MENU, CATEGORY, SUB_CATEGORY, WINE_LIST_DETAILS, DETAILS
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after the superclass writes discards everything it saved, including fragment
        // state. A recreated activity therefore rebuilds its screen only from the intent through
        // setRouteMenu.
        outState.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics lifecycle; it is paused again in onPause.
        AEPUtils.lifecycleStart(this);
        try {
            // The drawer controller is rebuilt and init rerun on every resume, and the footer data
            // is then refreshed.
            mNavigationDrawerController = new NavigationDrawerController(this);
            init();
            mFooterView.refreshFooterData();
        } catch (ParseException e) {
            // A ParseException from this block is only logged, and resume carries on.
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving the wine details screen restores the footer and its listener before the back
        // stack is popped.
        if(String.valueOf(mCurrentFragmentType).equalsIgnoreCase(WINE_LIST_DETAILS.name())){
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setFooterListener(this);
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with lifecycleStart in onResume.
        AEPUtils.lifecyclePause();
    }
}
