/*
 * Hosts the wine list screens in one drawer-layout activity, swapping category, subcategory,
 * detail and refine fragments as the fragments call back through onScreenNavigation.
 * mCurrentFragmentType tracks which screen is shown: each open method sets it and uses its name as
 * the transaction tag, and onStackChanged resets it from the back stack so onBackPressed and
 * onResume see the right screen. Refine and sort choices live in PreferenceManager entries, which
 * back navigation either keeps or wipes depending on that type. The drawer controller is created
 * in onCreate and released in onDestroy.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListRefineFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListSubcategoryFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class WineListActivity extends AbstractBaseActivity implements ScreenNavigation, FooterView.FooterClickedListener, FooterView.OnChangeLocationListener {
    public enum FragmentType {
        WINE_LIST,
        WINE_LIST_SUBCATEGORY,
        WINE_LIST_DETAILS,
        REFINE
    }
    public static final String EXTRA_RESTAURANT_NAME = "restaurantName";
    public static final String EXTRA_RESTAURANT_ID = "restaurantId";
    public static final String EXTRA_REST_NUMBER_TO_WINE_LIST = "restaurantNumber";
    public static final String EXTRA_TO_WINE_LIST = "toWineDetail";
    public static final String EXTRA_RELATED_WINE = "relatedWine";

    /**
     * Starts at WINE_LIST. onStackChanged depends on every transaction tag matching one of these
     * constant names.
     */
    private FragmentType mCurrentFragmentType = FragmentType.WINE_LIST;
    private NavigationDrawerController mNavigationDrawerController;
    /**
     * True only when the list was opened from a wine moment, taken from the fromWineMoment extra.
     */
    private boolean isCreateVaultFlow;

    public boolean isCreateVaultFlow() {
        return isCreateVaultFlow;
    }

    public void setCreateVaultFlow(boolean createVaultFlow) {
        isCreateVaultFlow = createVaultFlow;
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved bundle is emptied after super fills it, so nothing the superclass stored is
        // restored on recreation.
        outState.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_drawer);
        this.mNavigationDrawerController = new NavigationDrawerController(this);

        // The footer is looked up only after init. Every open method below hides it, so it never
        // shows on these fragments.
        init();


        mFooterView = findViewById(R.id.footer);
        mFooterView.setOnChangeLocationListener(this);
        mFooterView.setFooterListener(this);
        Intent extras = getIntent();

        // With no intent the method returns early and no fragment is opened.
        if (extras == null) {
            return;
        }

        Bundle relatedWineBundle = extras.getBundleExtra(EXTRA_RELATED_WINE);

        // A related wine opens its detail screen directly, kept off the back stack.
        if(relatedWineBundle != null)
            openWineListDetailsFragment(relatedWineBundle, false);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Extras that carry neither flag open no category fragment here. With either flag, the
            // whole extras bundle becomes the list arguments, and the flow flag follows
            // fromWineMoment alone; for example, toWineDetail=true with fromWineMoment=false gives
            // isCreateVaultFlow false.
            if (bundle.getBoolean(EXTRA_TO_WINE_LIST) || bundle.getBoolean("fromWineMoment")) {
                setCreateVaultFlow(bundle.getBoolean("fromWineMoment"));
                openWineListCategoryFragment(bundle);
            }
        } else {
            openWineListCategoryFragment(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Both stored refine models are parsed from JSON, and when only the new one exists it is
        // copied into REFINE_DATA. The copy survives only on the refine/detail path below, because
        // the other branch nulls REFINE_DATA straight after.
        RefineModel refineModelString = CommonUtils.convertJsonToClass(PreferenceManager.REFINE_DATA.getStringValue(this), RefineModel.class);
        RefineModel refineModelStringNew = CommonUtils.convertJsonToClass(PreferenceManager.REFINE_DATA_NEW.getStringValue(this), RefineModel.class);
        if(refineModelStringNew != null && refineModelString == null )
            PreferenceManager.REFINE_DATA.setStringValue(this,PreferenceManager.REFINE_DATA_NEW.getStringValue(this));

        // Backing out of refine or detail pops without touching preferences. From any other
        // screen, all refine, sort and button-view entries are cleared first.
        if ((mCurrentFragmentType == FragmentType.REFINE) || (mCurrentFragmentType == FragmentType.WINE_LIST_DETAILS))
            super.onBackPressed();
        else {
            PreferenceManager.BUTTON_VIEW_ACTIVE.setBooleanValue(this, false);
            PreferenceManager.REFINE_DATA_NEW.setStringValue(this, null);
            PreferenceManager.REFINE_DATA.setStringValue(this, null);
            PreferenceManager.REFINE_DATA_SORT.setStringValue(this, null);
            PreferenceManager.SORT_BY_CATEGORY.setStringValue(this, null);
            CommonUtils.clearAllDataRefineCategory();
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the drawer whenever the activity is no longer visible.
        this.mNavigationDrawerController.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mNavigationDrawerController != null) {
            this.mNavigationDrawerController.onDestroy();
            // Nulled after release so refreshUserData and onPostCreate skip it.
            this.mNavigationDrawerController = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (this.mNavigationDrawerController != null) {
            this.mNavigationDrawerController.syncState();
        }
    }

    @Override
    public void setPrepopulateId() {

    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle arguments) {
        // Maps each fragment request to a screen change, and values not listed are ignored.
        // WINE_LIST_UPDATE only pops the top entry; for example, from refine it returns to the
        // screen beneath.
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON:
                this.mNavigationDrawerController.openDrawer();
                break;

            case HAMBURGER_MENU_OFF:
                this.mNavigationDrawerController.closeDrawer();
                break;
            case WINE_LIST_CATEGORY_ITEM:
                openWineListSubCategoryFragment(arguments);
                break;

            case WINE_LIST_SUBCATEGORY_ITEM:
                openWineListDetailsFragment(arguments, true);
                break;

            case REFINE:
                openRefineFragment(arguments);
                break;

            case WINE_LIST:
                openWineListCategoryFragment(arguments);
                break;

            case WINE_LIST_UPDATE:
                getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    protected void onStackChanged(String fragmentStackName, int currentBackStack) {
        // An empty back stack means the root list is showing. Otherwise the top entry's tag is
        // turned back into the enum, and a tag that is not a FragmentType name makes valueOf throw
        // IllegalArgumentException.
        if (currentBackStack == 0)
            mCurrentFragmentType = FragmentType.WINE_LIST;
        else
            mCurrentFragmentType = FragmentType.valueOf(fragmentStackName);
    }

    private void openWineListDetailsFragment(Bundle bundle, boolean addToBackStack) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.WINE_LIST_DETAILS;

        // A detail fragment already in the manager is reused. New arguments are merged into its
        // existing ones with putAll, so keys in the new bundle replace old values while other keys
        // stay.
        WineListDetailFragment fragment = getWineListDetailsFragment();

        if (fragment == null) {
            fragment = new WineListDetailFragment();
        }
        if (fragment.getArguments() != null) {
            fragment.getArguments().putAll(bundle);
        } else {
            fragment.setArguments(bundle);
        }


        // The listener is set on every call, whether the fragment is reused or new.
        fragment.setNavigationListener(this);

        makeFragmentTransaction(fragment, addToBackStack, mCurrentFragmentType.name());
    }

    private WineListDetailFragment getWineListDetailsFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_LIST_DETAILS.name());
        if ((fragment != null) && (fragment instanceof WineListDetailFragment)) {
            return (WineListDetailFragment) fragment;
        }

        return null;
    }

    private void openRefineFragment(Bundle arguments) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.REFINE;
        // Refine, category and subcategory fragments are always built fresh. Only refine and
        // subcategory go on the back stack, so the category list is the base the stack returns to.
        WineListRefineFragment fragment = new WineListRefineFragment();
        fragment.setArguments(arguments);
        fragment.setNavigationListener(this);
        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    private void openWineListCategoryFragment(Bundle arguments) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.WINE_LIST;
        WineListFragment fragment = new WineListFragment();
        fragment.setArguments(arguments);
        fragment.setNavigationListener(this);
        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    private void openWineListSubCategoryFragment(Bundle arguments) {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.WINE_LIST_SUBCATEGORY;
        WineListSubcategoryFragment fragment = new WineListSubcategoryFragment();
        fragment.setArguments(arguments);
        fragment.setNavigationListener(this);
        makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);

        refreshUserData();
        // Passes the current type's name, so mCurrentFragmentType must already match the visible
        // screen; onStackChanged keeps it in step with the back stack.
        refreshNavigationListener(this, mCurrentFragmentType.name());
    }

    public void refreshNavigationDrawerAdapter() {
        this.mNavigationDrawerController.setNavigationAdapter();
    }

    public void refreshUserData() {
        // The controller is null after onDestroy, in which case the refresh is skipped.
        if (mNavigationDrawerController != null) {
            this.mNavigationDrawerController.refreshUserdata();
        }
    }

    @Override
    public void onChangeLocation() {

    }

    @Override
    public void onClickNoButton() {

    }

    @Override
    public void onClickYesButton() {

    }

    @Override
    public void onShowOfflineMenu() {

    }
    @Override
    public void onShowSearchLocation() {

    }
}
