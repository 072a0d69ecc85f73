/*
 * Hosts the wine journal screens in the shared drawer layout: a root WineJournalFragment and two
 * detail fragments opened over it. onCreate reads three intent extras, and setViewFirst picks the
 * first screen: a feed detail when a link carries a moment with an id, otherwise the root. Detail
 * fragments report back through onScreenNavigation and the WineMomentsListener callbacks, and the
 * activity forwards reports, deletes, likes and vault reloads to the root fragment if it exists.
 * mCurrentFragmentType, set when a screen opens and reset by onStackChanged, decides together with
 * momentDetails what back does.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalMyWineMomentsDetailsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineJournalWineMomentsFeedDetailsFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

public class WineJournalActivity extends AbstractBaseActivity
        implements ScreenNavigation, WineMomentsListener.OnReportedMoment,
        WineMomentsListener.LoadMyVault, WineMomentsListener.DeleteMomentListener,
        WineMomentsListener.LikeMomentListener {
    /**
     * Intent extra keys read by checkIntentExtra; FROM_LINK is also the argument key given to the
     * root fragment when a link carries no usable moment.
     */
    public static final String FIRST_TIME_VAULT = "firstTimeCreateVault";
    public static final String WINE_MOMENT_DETAILS = "wineMomentDetails";
    public static final String FROM_LINK = "fromLink";


    /**
     * Has no initial value; during onCreate it is first set by openWineMoments or
     * openWineMomentsFeedDetails, before onBackPressed can read it.
     */
    private FragmentType mCurrentFragmentType;
    NavigationDrawerController mNavigationDrawerController;

    private boolean firstTimeCreateVault = false;
    /**
     * Bundle from the WINE_MOMENT_DETAILS extra, or null. When it is non-null, back leads to the
     * home page instead of the default handling.
     */
    private Bundle momentDetails;
    private boolean isFromLink = false;

    /**
     * Booleans checks if vault album is created for first time during processFlow.
     *
     * @return true if album is first time creation, else false.
     */
    public boolean isFirstTimeCreateVault() {
        return firstTimeCreateVault;
    }

    public void setFirstTimeCreateVault(boolean firstTimeCreateVault) {
        this.firstTimeCreateVault = firstTimeCreateVault;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_PAN makes the window pan to keep the focused field visible when the
        // keyboard opens, rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController = new NavigationDrawerController(this);

        init();
        /**
         * Handled footer view visibility to gone
         */

        mFooterView.setVisibility(View.GONE);

        /**
         * Reads the extras of the launching intent
         */
        checkIntentExtra();

        /**
         * Checks for deep link enabled, If detail and Moments_Feed data is passed.
         */
        setViewFirst();
    }

    /**
     * This method checks for intent extras, as per the extras it enabled or disabled of next process.
     */
    private void checkIntentExtra() {
        Intent intent = getIntent();
        // Missing extras fall back to false and null, so a plain launch opens the root screen with
        // no arguments.
        setFirstTimeCreateVault(intent.getBooleanExtra(FIRST_TIME_VAULT, false));
        momentDetails = intent.getBundleExtra(WINE_MOMENT_DETAILS);
        isFromLink = intent.getBooleanExtra(FROM_LINK, false);
    }

    /**
     * Set view first for the next process
     */
    private void setViewFirst() {
        // Three cases: a link whose bundle holds a moment model with a non-empty id opens the feed
        // detail with the whole bundle; a link bundle without such a model opens the root with
        // FROM_LINK true; anything else, including a bundle without the link flag, opens the root
        // with no arguments.
        if (momentDetails != null && isFromLink) {
            WineMomentFeedsModel wineMomentFeedsModel =
                    (WineMomentFeedsModel)
                            momentDetails.getSerializable("MOMENTS_FEED_DATA");
            if (wineMomentFeedsModel != null &&
                    !CommonUtils.isEmptyTextOrNull(wineMomentFeedsModel.getMomentId())) {
                openWineMomentsFeedDetails(momentDetails);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean(FROM_LINK, isFromLink);
                openWineMoments(bundle);
            }
        } else {
            openWineMoments(null);
        }
    }

    @Override
    public void onScreenNavigation(FragmentNavigation fragmentNavigation, Bundle bundle) {
        // Drawer actions go to the controller, and detail requests open the matching detail
        // fragment with the given bundle; other values are ignored.
        switch (fragmentNavigation) {
            case HAMBURGER_MENU_ON: {
                mNavigationDrawerController.openDrawer();
                break;
            }
            case HAMBURGER_MENU_OFF: {
                mNavigationDrawerController.closeDrawer();
                break;
            }
            case WINE_JOURNAL_MY_WINE_MOMENTS_DETAIL: {
                openMyWineMomentsDetails(bundle);
                break;
            }
            case WINE_JOURNAL_WINE_MOMENTS_FEED_DETAIL: {
                openWineMomentsFeedDetails(bundle);
                break;
            }
        }
    }

    @Override
    protected void onStackChanged(String topFragmentName, int backStackEntryCount) {
        // With the back stack empty, the root screen is current. Otherwise the top name is turned
        // back into a constant; every makeFragmentTransaction call here passes a constant's name,
        // and any other name would make valueOf throw IllegalArgumentException.
        if (backStackEntryCount == 0) {
            mCurrentFragmentType = FragmentType.WINE_JOURNAL_WINE_MOMENTS;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(topFragmentName);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discarding the saved state means a recreated activity starts again from the intent
        // extras rather than from restored fragments.
        outState.clear();
    }

    /**
     * Arguments are attached only to a newly created fragment; a reused one keeps its old
     * arguments, and b is ignored. The root screen passes false as the second argument, and the
     * detail screens pass true.
     */
    private void openWineMoments(Bundle b) {
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_WINE_MOMENTS;
        WineJournalFragment wineJournalFragment = getWineJournalFragment();

        if (wineJournalFragment == null) {
            wineJournalFragment = new WineJournalFragment();
            wineJournalFragment.setNavigationListener(this);
            wineJournalFragment.setArguments(b);
        }

            makeFragmentTransaction(
                    wineJournalFragment, false, mCurrentFragmentType.name());

    }

    /**
     * Returns null when nothing is found under the root name or the match is another type; the
     * listener callbacks below rely on this null to do nothing.
     */
    private WineJournalFragment getWineJournalFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_WINE_MOMENTS.name());
        WineJournalFragment wineJournalFragment = null;
        if (fragment instanceof WineJournalFragment && fragment != null) {
            wineJournalFragment = (WineJournalFragment) fragment;
        }

        return wineJournalFragment;
    }

    /**
     * Opens the user's own moment detail. The new fragment also gets this activity as its delete
     * listener, so deleteMoment reaches the root fragment.
     */
    private void openMyWineMomentsDetails(Bundle bundle) {
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_MY_WINE_MOMENTS_DETAIL;
        WineJournalMyWineMomentsDetailsFragment wineJournalMyWineMomentsDetailsFragment =
                getWineJournalMyWineMomentsDetailsFragment();
        if (wineJournalMyWineMomentsDetailsFragment == null) {
            wineJournalMyWineMomentsDetailsFragment = new WineJournalMyWineMomentsDetailsFragment();
            wineJournalMyWineMomentsDetailsFragment.setNavigationListener(this);
            wineJournalMyWineMomentsDetailsFragment.setDeleteMomentListener(this);
            wineJournalMyWineMomentsDetailsFragment.setArguments(bundle);
        }
        makeFragmentTransaction(
                wineJournalMyWineMomentsDetailsFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalMyWineMomentsDetailsFragment getWineJournalMyWineMomentsDetailsFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_MY_WINE_MOMENTS_DETAIL.name());
        WineJournalMyWineMomentsDetailsFragment wineJournalMyWineMomentsDetailsFragment = null;
        if (fragment instanceof WineJournalMyWineMomentsDetailsFragment && fragment != null) {
            wineJournalMyWineMomentsDetailsFragment = (WineJournalMyWineMomentsDetailsFragment) fragment;
        }

        return wineJournalMyWineMomentsDetailsFragment;
    }

    /**
     * The feed detail fragment is wired to this activity for reports, vault reloads and likes, and
     * the callbacks for these all act on the root WineJournalFragment.
     */
    private void openWineMomentsFeedDetails(Bundle bundle) {
        mCurrentFragmentType = FragmentType.WINE_JOURNAL_WINE_MOMENTS_FEED_DETAIL;
        WineJournalWineMomentsFeedDetailsFragment wineJournalWineMomentsFeedDetailsFragment =
                getWineJournalWineMomentsFeedDetailsFragment();

        if (wineJournalWineMomentsFeedDetailsFragment == null) {
            wineJournalWineMomentsFeedDetailsFragment = new WineJournalWineMomentsFeedDetailsFragment();
            wineJournalWineMomentsFeedDetailsFragment.setNavigationListener(this);
            wineJournalWineMomentsFeedDetailsFragment.setOnReportedMoment(this);
            wineJournalWineMomentsFeedDetailsFragment.setLoadMyVaultListener(this);
            wineJournalWineMomentsFeedDetailsFragment.setLikeVaultListener(this);
            wineJournalWineMomentsFeedDetailsFragment.setArguments(bundle);
        }

        makeFragmentTransaction(
                wineJournalWineMomentsFeedDetailsFragment, true, mCurrentFragmentType.name());
    }

    private WineJournalWineMomentsFeedDetailsFragment getWineJournalWineMomentsFeedDetailsFragment() {
        Fragment fragment = getFragment(FragmentType.WINE_JOURNAL_WINE_MOMENTS.name());
        WineJournalWineMomentsFeedDetailsFragment wineJournalWineMomentsFeedDetailsFragment = null;
        if (fragment instanceof WineJournalWineMomentsFeedDetailsFragment && fragment != null) {
            wineJournalWineMomentsFeedDetailsFragment =
                    (WineJournalWineMomentsFeedDetailsFragment) fragment;
        }

        return wineJournalWineMomentsFeedDetailsFragment;
    }

    @Override
    public void hideHeader() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void showHeader() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // The null checks guard the controller that onCreate assigns; each resume refreshes the
        // drawer's user data, and each stop closes the controller.
        if (mNavigationDrawerController != null)
            mNavigationDrawerController.refreshUserdata();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNavigationDrawerController != null)
            mNavigationDrawerController.close();
    }

    @Override
    public void onBackPressed() {
        if (getApplicationContext() != null) {
            // Example: when the activity was opened normally and shows a detail, back uses the
            // default handling; on the root screen, or whenever the activity was launched with
            // moment details, back goes to the home page instead.
            if (mCurrentFragmentType != FragmentType.WINE_JOURNAL_WINE_MOMENTS && momentDetails == null) {
                super.onBackPressed();
            } else {
                CommonUtils.setNavigationToHomePage(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Below API is used for only reset recycler view after user reported moment.
     */
    @Override
    public void onReportedMoment() {
        // Skipped when the root fragment is gone or the activity is finishing, so no work is
        // started on a screen that is closing.
        WineJournalFragment wineJournalFragment = getWineJournalFragment();
        if (getApplicationContext() != null && wineJournalFragment != null && !WineJournalActivity.this.isFinishing()) {
            /**
             * Refresh the user profile after the report
             */
            wineJournalFragment.getUpdateUserProfile();

            /**
             * Again filter the list
             */
            wineJournalFragment.filterMomentsFeeds();
        }
    }

    /**
     * Reloads the vault album after the user logs in.
     */
    @Override
    public void loadMyVault() {
        loadMyVaultAfterLogin();
    }

    /**
     * Each callback from here on looks up the root fragment by name and drops the event silently
     * when that fragment is not present.
     */
    public void loadMyVaultAfterLogin() {
        WineJournalFragment wineJournalFragment = getWineJournalFragment();
        if (wineJournalFragment != null)
            wineJournalFragment.handleVaultAlbumAfterLogin();
    }

    @Override
    public void deleteMoment(String momentId) {
        WineJournalFragment wineJournalFragment = getWineJournalFragment();
        if (wineJournalFragment != null)
            wineJournalFragment.deleteMoment(momentId);
    }

    @Override
    public void likeMoment(String momentId, int position) {
        WineJournalFragment wineJournalFragment = getWineJournalFragment();
        if (wineJournalFragment != null)
            wineJournalFragment.momentLiked(momentId, position);
    }

    @Override
    public void unlikeMoment(String momentId, int position) {
        WineJournalFragment wineJournalFragment = getWineJournalFragment();
        if (wineJournalFragment != null)
            wineJournalFragment.momentUnliked(momentId, position);
    }

    /**
     * Fragment Types
     */
    public enum FragmentType {
        /**
         * Each constant's name is passed to makeFragmentTransaction and looked up through
         * getFragment, and onStackChanged maps names back with valueOf.
         */
        WINE_JOURNAL_WINE_MOMENTS,
        WINE_JOURNAL_MY_WINE_MOMENTS_DETAIL,
        WINE_JOURNAL_WINE_MOMENTS_FEED_DETAIL
    }

    @Override
    public void setPrepopulateId() {

    }
}
