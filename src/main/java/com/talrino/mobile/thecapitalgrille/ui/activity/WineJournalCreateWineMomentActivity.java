/*
 * Hosts the multi-screen flow for creating or editing a wine moment, inside a navigation-drawer
 * layout with the footer hidden. onCreate reads the launch extras and always opens the
 * create-moment screen first. Later screens open through onScreenNavigation, where each open
 * method reuses a fragment already registered under its FragmentType name or builds a new one
 * wired back to this activity. mCurrentFragmentType is the shared state: the open methods and
 * onStackChanged keep it in step with the visible screen, and onResume, onBackPressed and the
 * tooltip hiding all read it. Values picked on child screens come back through the
 * WineMomentsListener callbacks, which pass them to the create-moment or wine-details fragment
 * when that fragment is found.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalAddLocationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalAddWineDetailsCategoryFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalAddWineDetailsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalAddWineDetailsNoteFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalAddWineFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalCreateWineMomentFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Implements the WineMomentsListener callbacks that the child screens are given, so each fragment
 * can hand its result to this activity, which routes it to the screen that shows it.
 */
public class WineJournalCreateWineMomentActivity extends AbstractBaseActivity implements ScreenNavigation,
        WineMomentsListener.OnBackToAddWineListener, WineMomentsListener.OnBackToAddWineDetailsCategoryListener,
        WineMomentsListener.OnBackToAddWineDetailsNote, WineMomentsListener.OnBackToAddWineFromInput,
        WineMomentsListener.OnBackToAddLocation{
    /**
     * Intent extra keys read in getWineBundle; a launching caller must use these same strings for
     * the flags to be picked up.
     */
    public static final String FROM_WINE_VAULT = "fromWineVault";
    public static final String IS_LOVED_TAB = "isLovedTab";

    /**
     * Each constant's name is the tag a fragment is registered and looked up under. onStackChanged
     * turns a tag back into a constant with valueOf, so a renamed constant must stay in step with
     * every tag built from it.
     */
    public enum FragmentType {
        WINE_JOURNAL_CREATE_WINE_MOMENTS,
        WINE_JOURNAL_ADD_WINE,
        WINE_JOURNAL_ADD_WINE_DETAILS,
        WINE_JOURNAL_ADD_WINE_DETAILS_CATEGORY,
        WINE_JOURNAL_ADD_WINE_DETAILS_NOTE,
        WINE_JOURNAL_WINE_LIST,
        WINE_JOURNAL_ADD_LOCATION
    }

    /**
     * Screen currently shown. It is null until onCreate reaches openCreateWineMoments, and both
     * onResume and hideSimpleTooltip depend on it having been set by then.
     */
    private FragmentType mCurrentFragmentType;
    NavigationDrawerController mNavigationDrawerController;
    /**
     * Both flags stay false unless the launching intent carries the matching extra.
     */
    private boolean fromWineVault;
    private boolean isLovedTab;

    /**
     * wineBundle holds the extra under "wineBundle" and wineMomentBundle the one under
     * "MY_EDIT_MOMENTS_BUNDLE". Either one becomes the first screen's arguments, and wineBundle
     * wins when both are present.
     */
    Bundle wineBundle;
    Bundle wineMomentBundle;

    public void setFromWineVault(boolean fromWineVault) {
        this.fromWineVault = fromWineVault;
    }

    public boolean isLovedTab() {
        return isLovedTab;
    }

    public void setLovedTab(boolean isLovedTab) {
        this.isLovedTab = isLovedTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is set to true on every creation of this screen, before the extras are
        // read.
        PreferenceManager.WINE_JOURNAL_CREATE_MOMENT_NO_FIRST_TIME.setBooleanValue(this,true);

        // Extras must be read before setViewFirst, which takes the first screen's arguments from
        // the fields filled here.
        getWineBundle();

        setContentView(R.layout.activity_main_drawer);

        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        // The footer is hidden only after the layout has been set and init() has run.
        mFooterView.setVisibility(View.GONE);
        // Opening the first screen also gives mCurrentFragmentType its first value, which onResume
        // reads next.
        setViewFirst();
    }

    /**
     * Method to get the extras from the bundle and set
     * the respective booleans
     */
    private void getWineBundle() {
        Intent wineIntent = getIntent();

        // Each extra is copied only when present, so a missing key leaves its field null or false.
        if (wineIntent.hasExtra("wineBundle")) {
            wineBundle = wineIntent.getBundleExtra("wineBundle");
        }

        if(wineIntent.hasExtra("MY_EDIT_MOMENTS_BUNDLE")){
            wineMomentBundle = wineIntent.getBundleExtra("MY_EDIT_MOMENTS_BUNDLE");
        }

        if (wineIntent.hasExtra(FROM_WINE_VAULT)) {
            setFromWineVault(wineIntent.getBooleanExtra(FROM_WINE_VAULT, false));
        }

        if (wineIntent.hasExtra(IS_LOVED_TAB)) {
            setLovedTab(wineIntent.getBooleanExtra(IS_LOVED_TAB, false));
        }
    }

    /**
     * Method to set the view
     */
    private void setViewFirst() {
// Chooses the first screen's arguments. An intent with both bundles opens with wineBundle, one
// with only the edit bundle opens with that bundle, and one with neither opens with null
// arguments.
if(wineBundle != null ){
    openCreateWineMoments(wineBundle);
} else if (wineMomentBundle != null){
    openCreateWineMoments(wineMomentBundle);
}else {
    openCreateWineMoments(null);
}



    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        refreshUserData();
        // Passes the current screen's FragmentType name to the base class; calling name() here
        // throws NullPointerException if mCurrentFragmentType was never set.
        refreshNavigationListener(this, mCurrentFragmentType.name());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super removes everything super.onSaveInstanceState wrote, so no screen or
        // fragment state reaches a recreated activity and onCreate rebuilds the flow from the
        // intent extras.
        outState.clear();
    }

    /**
     * Method to set the user information
     */
    public void refreshUserData() {
        // Does nothing if called before onCreate has built the drawer controller.
        if (null != mNavigationDrawerController)
            mNavigationDrawerController.refreshUserdata();

    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle dataList) {
        // Maps each navigation request to its open method and passes the request's bundle along as
        // the arguments for a new fragment. Any FragmentNavigation value not listed here is
        // ignored.
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            case WINE_JOURNAL_CREATE_WINE_MOMENTS:
                openCreateWineMoments(dataList);
                break;
            case WINE_JOURNAL_ADD_WINE:
                openWineJournalAddWineFragment(dataList);
                break;
            case WINE_JOURNAL_ADD_WINE_DETAILS:
                openWineJournalAddWineDetails(dataList);
                break;
            case WINE_JOURNAL_ADD_WINE_DETAILS_CATEGORY:
                openWineJournalAddWineDetailsCategoryFragment(dataList);
                break;
            case WINE_JOURNAL_ADD_WINE_DETAILS_NOTE:
                openWineJournalAddWineDetailsNoteFragment(dataList);
                break;
            case WINE_JOURNAL_ADD_LOCATION:
                openWineJournalAddLocationFragment(dataList);
                break;

        }
    }

    @Override
    protected void onStackChanged(String fragmentType, int backStackCount) {
        // An empty back stack means the create-moment screen is showing again. Otherwise the given
        // string is turned back into its constant, and valueOf throws IllegalArgumentException for
        // a string that is not a FragmentType name.
        if (backStackCount == 0) {
            mCurrentFragmentType = FragmentType.WINE_JOURNAL_CREATE_WINE_MOMENTS;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(fragmentType);
        }
    }

    @Override
    public void onBackPressed() {

        // Tooltips are hidden before any back handling, whether the user then stays or leaves.
        hideSimpleTooltip();


            // On the root screen, back asks for confirmation before the flow closes. On any other
            // screen the base class handles it.
            if (mCurrentFragmentType == FragmentType.WINE_JOURNAL_CREATE_WINE_MOMENTS) {
                showPopUpCancelCreateVault();
            } else {
                super.onBackPressed();
            }


    }

    private void hideSimpleTooltip() {
        // Only the create-moment and note screens have tooltips hidden here; on the other screens
        // this does nothing. Each lookup returns null when no fragment is registered under its
        // tag, and that case is skipped.
        switch (mCurrentFragmentType) {
            case WINE_JOURNAL_CREATE_WINE_MOMENTS:
                WineJournalCreateWineMomentFragment createWineJournalFragment = getCreateWineJournalFragment();
                if (null != createWineJournalFragment)
                    createWineJournalFragment.hideTooltip();
                break;
            case WINE_JOURNAL_ADD_WINE_DETAILS_NOTE:
                WineJournalAddWineDetailsNoteFragment wineJournalAddWineDetailsNoteFragment = getWineJournalAddWineDetailsNoteFragment();
                if (null != wineJournalAddWineDetailsNoteFragment)
                    wineJournalAddWineDetailsNoteFragment.hideTooltip();
                break;

        }
    }

    /**
     * Method to show pop up to cancel create vault transaction
     */
    private void showPopUpCancelCreateVault() {
        final CommonPopupDialog dialog = new CommonPopupDialog(this);
        // The first listener dismisses the dialog and finishes the activity. The second only
        // dismisses it, leaving the flow where it was.
        CommonUtils.showPopUpCancelCreateVault(dialog, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                resetCreateWineMoment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Method to reset the transaction if the popup is accepted
     */
    private void resetCreateWineMoment() {
        // The reset is done by finishing the activity; no fragment is cleared here.
        finish();
    }

    /**
     * Opens the create wine moment fragment
     */
    private void openCreateWineMoments(final Bundle dataList) {
        // The type is set before the transaction so that the tag passed to it names this screen.
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_CREATE_WINE_MOMENTS;
        WineJournalCreateWineMomentFragment createWineJournalFragment = getCreateWineJournalFragment();
        // A fragment already registered under this tag is reused as it is, so dataList is ignored
        // in that case and the earlier arguments stay. Only a new fragment gets dataList and this
        // activity as its navigation listener.
        if (null == createWineJournalFragment) {
            createWineJournalFragment = new WineJournalCreateWineMomentFragment();
            createWineJournalFragment.setNavigationListener(this);
            createWineJournalFragment.setArguments(dataList);
        }
        makeFragmentTransaction(createWineJournalFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalCreateWineMomentFragment getCreateWineJournalFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_CREATE_WINE_MOMENTS.name());
        // Returns null when no fragment has this tag or the one found belongs to another class;
        // the other lookup methods below work the same way.
        if (fragment != null && fragment instanceof WineJournalCreateWineMomentFragment) {
            return (WineJournalCreateWineMomentFragment) fragment;
        } else {
            return null;
        }
    }

    private void openWineJournalAddWineFragment(Bundle dataList) {

        // Same reuse-or-create pattern as openCreateWineMoments; a new fragment is also given this
        // activity through setListenerAddWineFromList.
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ADD_WINE;
        WineJournalAddWineFragment wineJournalAddWineFragment = getWineJournalAddWineFragment();
        if (null == wineJournalAddWineFragment) {
            wineJournalAddWineFragment = new WineJournalAddWineFragment();
            wineJournalAddWineFragment.setNavigationListener(this);
            wineJournalAddWineFragment.setListenerAddWineFromList(this);
            wineJournalAddWineFragment.setArguments(dataList);
        }
        makeFragmentTransaction(wineJournalAddWineFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalAddWineFragment getWineJournalAddWineFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ADD_WINE.name());
        if (fragment != null && fragment instanceof WineJournalAddWineFragment) {
            return (WineJournalAddWineFragment) fragment;
        } else {
            return null;
        }
    }

    private void openWineJournalAddWineDetails(Bundle dataList) {
        // Same pattern. A new details fragment is also given this activity, so its input can come
        // back through the callbacks at the end of the class.
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS;
        WineJournalAddWineDetailsFragment wineJournalAddWineDetailsFragment = getWineJournalAddWineDetailsFragment();
        if (null == wineJournalAddWineDetailsFragment) {
            wineJournalAddWineDetailsFragment = new WineJournalAddWineDetailsFragment();
            wineJournalAddWineDetailsFragment.setNavigationListener(this);
            wineJournalAddWineDetailsFragment.setListenerAddWineDetails(this);
            wineJournalAddWineDetailsFragment.setArguments(dataList);
        }
        makeFragmentTransaction(wineJournalAddWineDetailsFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalAddWineDetailsFragment getWineJournalAddWineDetailsFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS.name());
        if (fragment != null && fragment instanceof WineJournalAddWineDetailsFragment) {
            return (WineJournalAddWineDetailsFragment) fragment;
        } else {
            return null;
        }
    }

    private void openWineJournalAddWineDetailsCategoryFragment(Bundle dataList) {

        // The category and note screens register this activity with the same
        // setListenerAddWineDetails call as the details screen, so all three report back through
        // the same callbacks.
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS_CATEGORY;
        WineJournalAddWineDetailsCategoryFragment wineJournalAddWineDetailsCategoryFragment = getWineJournalAddWineDetailsCategoryFragment();
        if (null == wineJournalAddWineDetailsCategoryFragment) {
            wineJournalAddWineDetailsCategoryFragment = new WineJournalAddWineDetailsCategoryFragment();
            wineJournalAddWineDetailsCategoryFragment.setNavigationListener(this);
            wineJournalAddWineDetailsCategoryFragment.setListenerAddWineDetails(this);
            wineJournalAddWineDetailsCategoryFragment.setArguments(dataList);
        }

        makeFragmentTransaction(wineJournalAddWineDetailsCategoryFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalAddWineDetailsCategoryFragment getWineJournalAddWineDetailsCategoryFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS_CATEGORY.name());
        if (fragment != null && fragment instanceof WineJournalAddWineDetailsCategoryFragment) {
            return (WineJournalAddWineDetailsCategoryFragment) fragment;
        } else {
            return null;
        }
    }

    private void openWineJournalAddWineDetailsNoteFragment(Bundle dataList) {
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS_NOTE;
        WineJournalAddWineDetailsNoteFragment wineJournalAddWineDetailsNoteFragment = getWineJournalAddWineDetailsNoteFragment();
        if (null == wineJournalAddWineDetailsNoteFragment) {
            wineJournalAddWineDetailsNoteFragment = new WineJournalAddWineDetailsNoteFragment();
            wineJournalAddWineDetailsNoteFragment.setNavigationListener(this);
            wineJournalAddWineDetailsNoteFragment.setListenerAddWineDetails(this);
            wineJournalAddWineDetailsNoteFragment.setArguments(dataList);
        }
        makeFragmentTransaction(wineJournalAddWineDetailsNoteFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalAddWineDetailsNoteFragment getWineJournalAddWineDetailsNoteFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ADD_WINE_DETAILS_NOTE.name());
        if (fragment != null && fragment instanceof WineJournalAddWineDetailsNoteFragment) {
            return (WineJournalAddWineDetailsNoteFragment) fragment;
        } else {
            return null;
        }
    }

    private void openWineJournalAddLocationFragment(Bundle dataList) {
        // Same pattern; a new location fragment is given this activity as its location listener.
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_ADD_LOCATION;
        WineJournalAddLocationFragment wineJournalAddLocationFragment = getWineJournalAddLocationFragment();
        if (null == wineJournalAddLocationFragment) {
            wineJournalAddLocationFragment = new WineJournalAddLocationFragment();
            wineJournalAddLocationFragment.setNavigationListener(this);
            wineJournalAddLocationFragment.setListenerAddLocation(this);
            wineJournalAddLocationFragment.setArguments(dataList);
        }
        makeFragmentTransaction(wineJournalAddLocationFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalAddLocationFragment getWineJournalAddLocationFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_ADD_LOCATION.name());
        if (fragment != null && fragment instanceof WineJournalAddLocationFragment) {
            return (WineJournalAddLocationFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onAddWineNote(String wineNote) {
        WineJournalAddWineDetailsFragment wineJournalAddWineDetailsFragment = getWineJournalAddWineDetailsFragment();
        if (null != wineJournalAddWineDetailsFragment){
            wineJournalAddWineDetailsFragment.addNote(wineNote);
        }
    }

    @Override
    public void onAddWineRegion(String wineRegion) {
        WineJournalAddWineDetailsFragment wineJournalAddWineDetailsFragment = getWineJournalAddWineDetailsFragment();
        if (null != wineJournalAddWineDetailsFragment){
            wineJournalAddWineDetailsFragment.addRegion(wineRegion);
        }
    }

    @Override
    public void onAddWineVintage(String wineVintage) {
        WineJournalAddWineDetailsFragment wineJournalAddWineDetailsFragment = getWineJournalAddWineDetailsFragment();
        if (null != wineJournalAddWineDetailsFragment){
            wineJournalAddWineDetailsFragment.addVintage(wineVintage);
        }
    }

    @Override
    public void onAddWineVarietal(String wineVarietal) {
        WineJournalAddWineDetailsFragment wineJournalAddWineDetailsFragment = getWineJournalAddWineDetailsFragment();
        if (null != wineJournalAddWineDetailsFragment){
            wineJournalAddWineDetailsFragment.addVarietal(wineVarietal);
        }
    }

    @Override
    public void onAddWinefromInput(String fromInputWineName) {
        WineJournalCreateWineMomentFragment createWineJournalFragment = getCreateWineJournalFragment();
        if (null != createWineJournalFragment){
            createWineJournalFragment.addWineFromManualInput(fromInputWineName);
        }

    }

    @Override
    public void onSelectWineFromList(String wineSelected) {
        WineJournalCreateWineMomentFragment createWineJournalFragment = getCreateWineJournalFragment();
        if (null != createWineJournalFragment){
            createWineJournalFragment.addWineFromList(wineSelected);
        }
    }

    @Override
    public void onAddLocation(String location) {
        WineJournalCreateWineMomentFragment createWineJournalFragment = getCreateWineJournalFragment();
        if (null != createWineJournalFragment){
            createWineJournalFragment.addLocation(location);
        }

    }

    @Override
    public void setPrepopulateId() {

    }


}
