/*
 * Shows the signed-in user's wine moments split into a "loved" tab and a "try" tab, plus a
 * search-results list, with paging on scroll and share, detail, edit and delete actions. onCreate
 * takes the full moment list from the parent WineJournalFragment and splits it by label. onResume,
 * which needs the views bound in onCreateView, then picks the logged-in or logged-out layout and
 * shows a tab. Each RecyclerView adapter holds a "displayed" list that is a leading slice of its
 * full list and grows by DEFAULT_MAX_WINE items whenever the scroll view reaches the bottom. The
 * shared tabState field decides which lists paging, footer buttons and deletion act on. A delete
 * runs through two confirm dialogs, the delete service, image deletion and deleteMomentCallback,
 * which finally removes the moment from the local lists.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.RecyclerViewListener;
import com.talrino.mobile.thecapitalgrille.network.service.KalturaService;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalCreateWineMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingCreateMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineJournalMyWineMomentAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentUserInfoModel;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WineJournalMyWineMomentsFragment extends CustomFragment
        implements View.OnClickListener,
        RecyclerViewListener.OnMyWineItemClickListener, WineJournalMyWineMomentAdapter.OnClickShareButtonListener,
        WineJournalMyWineMomentAdapter.OnLongClickLayoutListener, WineJournalMyWineMomentAdapter.OnClickImageListListener, WineJournalMyWineMomentAdapter.OnLongClickImageListListener,
        NestedScrollView.OnScrollChangeListener, View.OnLayoutChangeListener {
    /**
     * Prefix of the shared link; getTextToShare appends the moment id directly after it.
     */
    private static final String SHARE_MOMENT_URL = "https://m.restaurant.example/connect-with-us?module=wine-vaults&momentId=";
    /**
     * Page size used by loadMomentsToDisplay for every list. It is also the fallback for
     * myWineMaxOffsetConfig when the site config gives 0.
     */
    public static final int DEFAULT_MAX_WINE = 5;

    private OnWineMomentsFeedClickListener mWineMomentsFeedListener;
    private String userId;
    /**
     * Set in onPause and cleared by scrollToLastMomentView, so the saved scroll position is
     * restored once per pause/resume cycle.
     */
    private boolean isFragmentPaused = false;
    private View rootView;
    private boolean isLogin;
    private UserProfileModel userProfile;
    private LinearLayout loginView;
    private LinearLayout notLoginView;
    private LinearLayout loginButton;
    private LinearLayout lovedButton;
    private LinearLayout tryButton;
    private ImageView lovedArrow;
    private ImageView tryArrow;
    private TextView lovedText;
    private TextView tryText;
    private ImageView lovedIcon;
    private ImageView tryIcon;
    private RoundedImageView photoProfile;
    private TextView nameProfile;
    private TextView wineLockerMemberInfo;
    private LinearLayout superWineUserLayout;
    private LinearLayout createWineSingleButton;
    private LinearLayout createWineButton;
    private LinearLayout viewOtherButton;
    private LinearLayout contentButton;
    private RecyclerView lovedMomentsListView;
    private RecyclerView tryMomentsListView;
    private RecyclerView resultMomentsListView;
    /**
     * Full list of the user's moments, taken from the parent fragment or replaced by the server
     * list after a delete. Search runs over this list.
     */
    private List<MyWineMomentModel> myWineMoments;
    private List<MyWineMomentModel> searchResultMoments;
    /**
     * The loved and try lists hold the moments from myWineMoments whose label matches; moments
     * with any other label are in neither list.
     */
    private List<MyWineMomentModel> lovedWineMoments;
    private List<MyWineMomentModel> tryWineMoments;
    /**
     * Each displayed list is the list object its adapter was built with, and it always holds a
     * leading slice of the matching full list. loadMomentsToDisplay and removeMyMoment mutate and
     * return the same object, so the adapter keeps seeing the changes.
     */
    private List<MyWineMomentModel> displayedTryMoments;
    private List<MyWineMomentModel> displayedLovedMoments;
    private List<MyWineMomentModel> displayedSearchResultMoments;
    private LinearLayout lovedTabContentLayout;
    private LinearLayout tryTabContentLayout;
    /**
     * Null until a tab is first shown; SEARCH is set only by setSearchResult.
     */
    WineMomentProfileTabState tabState;
    private WineJournalMyWineMomentAdapter mLovedAdapter;
    private WineJournalMyWineMomentAdapter mTryAdapter;
    private WineJournalMyWineMomentAdapter mSearchResultAdapter;
    private LinearLayoutManager mLovedLayoutManager;
    private LinearLayoutManager mTryLayoutManager;
    private LinearLayoutManager mSearchLayoutManager;
    private NestedScrollView rootScrollView;
    /**
     * Vertical scroll offset captured in onPause and reapplied by scrollToLastMomentView.
     */
    private int lastPosition;
    /**
     * Id of the moment whose delete is in progress, read later by deleteMomentCallback. A single
     * field means only one pending delete is tracked at a time.
     */
    private String momentIdToDelete;

    /**
     * Site-config value, or DEFAULT_MAX_WINE when the config returns 0.
     */
    private int myWineMaxOffsetConfig;
    private SiteConfigModel siteConfigModel;
    private LinearLayout zeroResultView;
    private WineJournalFragment parent;
    private LinearLayout resultView;
    private LinearLayout noLovedMomentsView;
    private TextView noLovedMomentsText;
    private TextView noTryMomentsText;
    private LinearLayout noTryMomentsView;
    /**
     * When true, onScrollChange returns before its bottom check, so no page is loaded.
     */
    private boolean mIsLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent = (WineJournalFragment) getParentFragment();
        initializeList();
        setHasOptionsMenu(false);
        setSiteConfigData();
        getUserData();
        getMomentsData();
    }

    private void initializeList() {
        myWineMoments = new ArrayList<>();
        lovedWineMoments = new ArrayList<>();
        displayedLovedMoments = new ArrayList<>();
        tryWineMoments = new ArrayList<>();
        displayedTryMoments = new ArrayList<>();
        searchResultMoments = new ArrayList<>();
        displayedSearchResultMoments = new ArrayList<>();
    }

    /**
     * A config offset of 0 counts as unset: 0 keeps 5, while 10 gives 10. The cached config is
     * dereferenced directly, so it has to be present.
     */
    private void setSiteConfigData() {
        siteConfigModel = CacheUtils.getSiteConfig(getContext());
        myWineMaxOffsetConfig = DEFAULT_MAX_WINE;
        if (siteConfigModel.getMyWineMomentOffset() != 0) {
            myWineMaxOffsetConfig = siteConfigModel.getMyWineMomentOffset();
        }
    }

    /**
     * Reads the login flag and, when it is set, parses the stored profile JSON. userId is only
     * assigned when the parsed profile has a non-empty id. When logged out, userProfile and userId
     * keep whatever values they already held.
     */
    public void getUserData() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (userProfile != null && !CommonUtils.isEmptyTextOrNull(userProfile.getUserId())) {
                userId = userProfile.getUserId();
            }
        }
    }

    /**
     * Keeps the current list when the parent has none, then re-splits it into the loved and try
     * lists.
     */
    public void getMomentsData() {
        myWineMoments = (parent.getMyWineMoment() != null) ? parent.getMyWineMoment() : myWineMoments;
        setLovedAndTryMomentData();
    }

    /**
     * Labels are matched case-insensitively, so "Loved", "TRY" and "other" put one moment in each
     * tab and drop the third. Calling equalsIgnoreCase on the literal means a null label simply
     * matches neither tab.
     */
    private void setLovedAndTryMomentData() {
        lovedWineMoments.clear();
        tryWineMoments.clear();
        for (int i = 0; i < myWineMoments.size(); i++) {
            MyWineMomentModel myWineMomentModel = myWineMoments.get(i);
            if ("loved".equalsIgnoreCase(myWineMomentModel.getLabel())) {
                lovedWineMoments.add(myWineMomentModel);
            } else if ("try".equalsIgnoreCase(myWineMomentModel.getLabel())) {
                tryWineMoments.add(myWineMomentModel);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_wine_journal_my_wine_moments, container, false);
        // Binds every view field. This has to happen before onViewCreated attaches listeners and
        // before onResume touches the views.
        initializeView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListenerView();
    }

    @Override
    public void onResume() {
        // The login-dependent layout, the one-time popup and the vault tabs are all set from the
        // current isLogin. recheckUserData runs last, so a login detected here does not change
        // this pass's layout; instead the parent is notified.
        super.onResume();
        setViewContent();
        checkEnthusiast();
        controlMyVaultView();
        recheckUserData();
    }

    /**
     * Only re-reads user data when the fragment still thinks the user is logged out. If the
     * re-read finds a login, the parent's handleVaultAlbumAfterLogin is called.
     */
    private void recheckUserData() {
        if (!isLogin) {
            getUserData();
            if (isLogin) {
                parent.handleVaultAlbumAfterLogin();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentPaused = true;
        // Saves the scroll offset so the next layout pass after resume can return to it.
        lastPosition = rootScrollView.getScrollY();
    }

    private void checkEnthusiast() {
        // Needs all four conditions: logged in, a parsed profile, the activity's first-vault flag,
        // and the preference not yet set. Setting the preference right after showing the popup
        // keeps it from appearing again.
        if (isLogin && userProfile != null && ((WineJournalActivity) getActivity()).isFirstTimeCreateVault() && !PreferenceManager.EVER_CREATE_VAULT_BEFORE.getBooleanValue(getContext())) {
            showEnthusiastPopUp();
            PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(getContext(), true);
        }
    }

    private void showEnthusiastPopUp() {
        String okButton = getResources().getString(R.string.ok_button);
        CommonPopupDialog popupDialog = new CommonPopupDialog(getActivity());
        ImageView circledImage = (ImageView) popupDialog.createBigScreenDialog(getActivity(), okButton, null, R.layout.layout_super_wine_user_modal)
                .findViewById(R.id.big_dialog_circle_image);
        // Assumes the profile has user info; the image is only loaded when the picture URL is
        // non-empty.
        String profileImageUrl = userProfile.getUserInfo().getPicture();
        if (!CommonUtils.isEmptyTextOrNull(profileImageUrl)) {
            Picasso.with(getActivity())
                    .load(profileImageUrl)
                    .centerCrop()
                    .fit()
                    .into(circledImage);
        }
        // Marked not cancelable, so the popup is meant to be closed through its OK button.
        popupDialog.setCancelable(false);
        popupDialog.show();
    }

    @Override
    protected boolean shouldActivityHandleTitle() {
        return true;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setResultAdapter() {
        // Starts the page again for each search, so the displayed list holds only entries that
        // match the new term.
        displayedSearchResultMoments.clear();
        // clear() followed by an append keeps the same list object, which matters because the
        // adapter built on the first search holds that object. Only the first page of results is
        // added here; more arrive through loadMoreData.
        displayedSearchResultMoments = loadMomentsToDisplay(displayedSearchResultMoments, searchResultMoments);
        if (mSearchResultAdapter == null) {
            mSearchResultAdapter = new WineJournalMyWineMomentAdapter(getActivity(), displayedSearchResultMoments, false, true);
            mSearchResultAdapter.setOnWineItemClickListener(this);
            mSearchResultAdapter.setOnClickShareButtonListener(this);
            mSearchResultAdapter.setOnLongClickLayoutListener(this);
            mSearchResultAdapter.setOnClickImageListListener(this);
            mSearchResultAdapter.setOnLongClickImageListListener(this);
        }

        // A fresh layout manager is attached on every search, while the adapter is reused.
        mSearchLayoutManager = new LinearLayoutManager(getActivity());
        resultMomentsListView.setLayoutManager(mSearchLayoutManager);
        resultMomentsListView.setAdapter(mSearchResultAdapter);
        mSearchResultAdapter.notifyDataSetChanged();
    }

    // Appends up to DEFAULT_MAX_WINE not yet displayed moments to the displayed list
    private List<MyWineMomentModel> loadMomentsToDisplay(List<MyWineMomentModel> displayedMoments, List<MyWineMomentModel> moments) {
        // Copying starts at displayedMoments.size(), which relies on the displayed list being a
        // leading slice of moments. Example: with 5 shown out of 12, indices 5–9 are added (10
        // shown); the next call adds 10–11 (12 shown); after that the loop body never runs.
        int counter = 0;
        for (int i = displayedMoments.size(); i < moments.size(); i++) {
            displayedMoments.add(moments.get(i));
            counter++;
            if (counter == DEFAULT_MAX_WINE) {
                break;
            }
        }
        return displayedMoments;
    }

    private void setListenerView() {
        loginButton.setOnClickListener(this);
        viewOtherButton.setOnClickListener(this);
        createWineButton.setOnClickListener(this);
        lovedButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);
        createWineSingleButton.setOnClickListener(this);
        // The scroll listener drives paging, and the layout listener restores the scroll position
        // after a resume.
        rootScrollView.setOnScrollChangeListener(this);
        rootScrollView.addOnLayoutChangeListener(this);
    }

    /**
     * When logged out, the search results and the footer button container are hidden as well, so
     * nothing from a previous session shows.
     */
    public void setViewContent() {
        if (isLogin) {
            loginButton.setVisibility(View.GONE);
            notLoginView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            notLoginView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
            contentButton.setVisibility(View.GONE);
        }
    }

    public void controlMyVaultView() {
        // The tab layout is only built when a profile was parsed. An empty search term sends
        // setMyWineMoment down the tab path rather than the search path.
        if (isLogin && userProfile != null) {
            setMyWineMoment("");
            setTabView();
        }
    }

    private void setTabView() {
        // Both a null state and SEARCH fall back to the loved tab, so the try tab survives a
        // resume only if it was the last tab selected.
        if (tabState != null && tabState == WineMomentProfileTabState.TRY_IT) {
            showTryTabContentLayout();
        } else {
            showLovedTabContentLayout();
        }
    }

    public void setMyWineMoment(String searchTerm) {
        // TextUtils.isEmpty treats null and "" alike, and both show the tabs. Any other term
        // switches the screen to search results.
        if (TextUtils.isEmpty(searchTerm)) {
            prepareMyWineMomentsLayout();
            setLoveTryAdapter();
        } else {
            setSearchResult(searchTerm);
        }
    }

    /**
     * Leaves search mode visually and refreshes the profile header. The non-empty branch first
     * makes both lists visible, because setNumberOfMoments only ever hides a list whose count is
     * zero.
     */
    private void prepareMyWineMomentsLayout() {
        zeroResultView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);
        mappingDataProfile();
        // The check uses the full list, so a user whose moments carry only other labels still
        // takes this branch and gets zero counts from setNumberOfMoments.
        if (myWineMoments != null && myWineMoments.size() > 0) {
            lovedMomentsListView.setVisibility(View.VISIBLE);
            tryMomentsListView.setVisibility(View.VISIBLE);
            noLovedMomentsView.setVisibility(View.GONE);
            noTryMomentsView.setVisibility(View.GONE);
            setNumberOfMoments();
        } else {
            setNoMomentsView();
        }
    }

    private void mappingDataProfile() {
        if (userProfile != null) {
            UserInfoModel userInfo = userProfile.getUserInfo();
            // The whole header, including name, badges and photo, is skipped when user info or its
            // name object is missing.
            if (userInfo != null && userInfo.getName() != null) {
                nameProfile.setText(userInfo.getName().getFirstname() + " " + userInfo.getName().getLastname());
                setEnthusiastUserView(userProfile);
                setWineLockerMemberView(userProfile);
                setProfilePicture(userInfo);
            }
        }
    }

    private void setProfilePicture(UserInfoModel userInfo) {
        // The profile's own picture URL is used only when it is non-empty and the login was
        // neither Facebook nor Google. Otherwise the path saved in preferences is used, provided
        // an email exists.
        if (CommonUtils.isEmptyTextOrNull(userInfo.getPicture())
                || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getActivity())
                || PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getActivity())) {
            if (!CommonUtils.isEmptyTextOrNull(userInfo.getEmail())) {
                // Fallback path made from the preference key's string form, a slash and the email,
                // used when no path has been stored.
                String defaultPath = PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userProfile.getUserInfo().getEmail();
                String path = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(), defaultPath);
                setPhotoFromEmail(path);
            }
        } else {
            Picasso.with(getActivity())
                    .load(userInfo.getPicture())
                    .centerCrop()
                    .fit()
                    .into(photoProfile);
        }
    }

    private void setPhotoFromEmail(String path) {
        if (path != null) {
            // The "http" prefix also covers https. Remote images are loaded through PicassoUtil
            // and make the photo non-clickable; any other path is treated as a local file.
            if (path.startsWith("http")) {
                PicassoUtil.getInstance().loadImage(getActivity(), photoProfile, path);
                photoProfile.setClickable(false);
            } else {
                Uri imageURI = Uri.fromFile(new File(path));
                photoProfile.setImageURI(imageURI);
            }
        }
    }

    private void setEnthusiastUserView(UserProfileModel userInfo) {
        if (userInfo.getSuperWineUser()) {
            superWineUserLayout.setVisibility(View.VISIBLE);
        } else {
            superWineUserLayout.setVisibility(View.GONE);
        }
    }

    private void setWineLockerMemberView(UserProfileModel userInfo) {
        // Hidden first, so a profile that is no longer VIP does not keep the label from an earlier
        // bind.
        wineLockerMemberInfo.setVisibility(View.GONE);
        if (CommonUtils.isVipUser(userInfo)) {
            wineLockerMemberInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts come from the full lists, not the displayed slices, so the labels show totals: 12
     * loved with 5 shown reads as 12. A zero count swaps that tab's list for its placeholder.
     */
    private void setNumberOfMoments() {
        int lovedMomentsCount = lovedWineMoments.size();
        int tryMomentsCount = tryWineMoments.size();
        if (lovedMomentsCount > 0) {
            lovedText.setText(getResources().getString(R.string.wine_moment_loved_it, Integer.toString(lovedMomentsCount)));
        } else {
            lovedMomentsListView.setVisibility(View.GONE);
            noLovedMomentsView.setVisibility(View.VISIBLE);
            lovedText.setText(getResources().getString(R.string.wine_moment_loved_it, "0"));
            noLovedMomentsText.setText(getResources().getString(R.string.wine_moment_no_moments_category));
            // The accessibility description wraps the placeholder text in the talk_make_a_note
            // format string; only the loved placeholder receives it.
            noLovedMomentsText.setContentDescription(String.format(getResources().getString(R.string.talk_make_a_note), noLovedMomentsText.getText()));
        }
        if (tryMomentsCount > 0) {
            tryText.setText(getResources().getString(R.string.wine_moment_try_it, Integer.toString(tryMomentsCount)));
        } else {
            tryMomentsListView.setVisibility(View.GONE);
            noTryMomentsView.setVisibility(View.VISIBLE);
            tryText.setText(getResources().getString(R.string.wine_moment_try_it, "0"));
            noTryMomentsText.setText(getResources().getString(R.string.wine_moment_no_moments_category));
        }
    }

    /**
     * Empty-vault state: both lists are hidden, both placeholders use the general no-moments text,
     * and the footer shows the button container instead of the single create button.
     */
    public void setNoMomentsView() {
        lovedMomentsListView.setVisibility(View.GONE);
        tryMomentsListView.setVisibility(View.GONE);
        createWineSingleButton.setVisibility(View.GONE);
        contentButton.setVisibility(View.VISIBLE);
        noLovedMomentsView.setVisibility(View.VISIBLE);
        noTryMomentsView.setVisibility(View.VISIBLE);
        lovedText.setText(getResources().getString(R.string.wine_moment_loved_it, "0"));
        tryText.setText(getResources().getString(R.string.wine_moment_try_it, "0"));
        noLovedMomentsText.setText(getResources().getString(R.string.wine_moment_no_moments));
        noLovedMomentsText.setContentDescription(String.format(getResources().getString(R.string.talk_make_a_note), noLovedMomentsText.getText()));
        noTryMomentsText.setText(getResources().getString(R.string.wine_moment_no_moments));
    }

    private void setLoveTryAdapter() {
        setLovedMomentsAdapter();
        setTryMomentsAdapter();
    }

    private void setLovedMomentsAdapter() {
        // Tops up only when some loved moments are not yet shown. On the first call this loads one
        // page; on later resumes it adds one more page if the full list has grown past the
        // displayed slice.
        if (displayedLovedMoments.size() < lovedWineMoments.size()) {
            displayedLovedMoments = loadMomentsToDisplay(displayedLovedMoments, lovedWineMoments);
        }
        // The adapter is built once and keeps the displayed list object; later calls only rebind
        // it with a new layout manager and refresh. The two boolean flags differ per list:
        // true/false here, false/false for try, false/true for search.
        if (mLovedAdapter == null) {
            mLovedAdapter = new WineJournalMyWineMomentAdapter(getActivity(), displayedLovedMoments, true, false);
            mLovedAdapter.setOnWineItemClickListener(this);
            mLovedAdapter.setOnClickShareButtonListener(this);
            mLovedAdapter.setOnLongClickLayoutListener(this);
            mLovedAdapter.setOnClickImageListListener(this);
            mLovedAdapter.setOnLongClickImageListListener(this);
        }

        mLovedLayoutManager = new LinearLayoutManager(getActivity());
        lovedMomentsListView.setLayoutManager(mLovedLayoutManager);
        lovedMomentsListView.setAdapter(mLovedAdapter);
        mLovedAdapter.notifyDataSetChanged();
    }

    private void setTryMomentsAdapter() {
        if (displayedTryMoments.size() < tryWineMoments.size()) {
            displayedTryMoments = loadMomentsToDisplay(displayedTryMoments, tryWineMoments);
        }
        if (mTryAdapter == null) {
            mTryAdapter = new WineJournalMyWineMomentAdapter(getActivity(), displayedTryMoments, false, false);
            mTryAdapter.setOnWineItemClickListener(this);
            mTryAdapter.setOnClickShareButtonListener(this);
            mTryAdapter.setOnLongClickLayoutListener(this);
            mTryAdapter.setOnClickImageListListener(this);
            mTryAdapter.setOnLongClickImageListListener(this);
        }

        mTryLayoutManager = new LinearLayoutManager(getActivity());
        tryMomentsListView.setLayoutManager(mTryLayoutManager);
        tryMomentsListView.setAdapter(mTryAdapter);
        mTryAdapter.notifyDataSetChanged();
    }

    public void setSearchResult(String searchedString) {
        // Set before anything else so that paging and deletion work on the search lists from now
        // on.
        tabState = WineMomentProfileTabState.SEARCH;
        loginView.setVisibility(View.GONE);
        boolean isFindResult = findResult(searchedString);
        if (isFindResult) {
            resultView.setVisibility(View.VISIBLE);
            zeroResultView.setVisibility(View.GONE);
            setResultAdapter();
        } else {
            resultView.setVisibility(View.GONE);
            zeroResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every moment in the full list is checked by case-insensitive substring on its decoded note
     * and decoded wine name; a null note or name counts as "". Example: "cab" matches a wine named
     * "Cabernet". getWine() is dereferenced without a check.
     */
    private boolean findResult(String searchedString) {
        searchResultMoments.clear();
        String note, wineName;
        for (MyWineMomentModel moment : myWineMoments) {
            note = "";
            if (moment.getNote() != null) {
                note = CommonUtils.decodeAndDeEscape(moment.getNote());
            }
            wineName = "";
            if (moment.getWine().getName() != null) {
                wineName = CommonUtils.decodeAndDeEscape(moment.getWine().getName());
            }
            if (note.toLowerCase().contains(searchedString.toLowerCase())
                    || wineName.toLowerCase().contains(searchedString.toLowerCase())) {
                searchResultMoments.add(moment);
            }
        }
        return searchResultMoments != null && searchResultMoments.size() > 0;
    }

    private void scrollToLastMomentView() {
        // Scroll to last worked wine moment item
        if ((displayedLovedMoments.size() > 0 || displayedTryMoments.size() > 0) && isFragmentPaused) {
            rootScrollView.scrollTo(0, lastPosition); // NestedScrollView scroll to last position
        }
        // Cleared on every call, so later layout changes never jump the scroll back.
        isFragmentPaused = false;	// Reset flag
    }

    private void createWineButtonEvent() {
        // Only LOVED_IT sends true; try, search or no state all send false.
        boolean isLovedTab = tabState == WineMomentProfileTabState.LOVED_IT;
        Intent intent = new Intent(getActivity(), WineJournalOnboardingCreateMomentActivity.class);
        intent.putExtra("fromWineVault", true);
        intent.putExtra("isLovedTab", isLovedTab);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click this fragment handles, before the specific action
        // runs.
        CommonUtils.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.login_button:
                parent.openLoginPage();
                break;
            case R.id.view_other_button:
                if (mWineMomentsFeedListener != null) {
                    mWineMomentsFeedListener.onWineMomentsFeedClick();
                }
                break;
            case R.id.create_wine_button:
                createWineButtonEvent();
                break;
            case R.id.create_wine_moment_single_button:
                // Only the single create button logs an analytics action before opening the create
                // screen.
                TalrinoAnalyticUtils.setTrackAction("Wine Vault|Welcome", "add wine vault");
                createWineButtonEvent();
                break;
            case R.id.loved_button:
                showLovedTabContentLayout();
                break;
            case R.id.try_button:
                showTryTabContentLayout();
                break;
        }
    }

    private void showTryTabContentLayout() {
        // Both tabs are reset to their unselected look before one is highlighted, so only one tab
        // ever appears selected.
        hideAllTabContentLayout();
        tryIcon.setImageResource(R.drawable.try_it_selected);
        tryTabContentLayout.setVisibility(View.VISIBLE);
        tryArrow.setVisibility(View.VISIBLE);
        tryButton.setBackground(getResources().getDrawable(R.color.primary_color));
        tryText.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));
        // The tab state changes here, so the next bottom-of-scroll load pages the try list.
        tabState = WineMomentProfileTabState.TRY_IT;
        showHideFooterButton(tabState);
    }

    private void showLovedTabContentLayout() {
        hideAllTabContentLayout();
        lovedIcon.setImageResource(R.drawable.loved_it_selected);
        lovedTabContentLayout.setVisibility(View.VISIBLE);
        lovedArrow.setVisibility(View.VISIBLE);
        lovedButton.setBackground(getResources().getDrawable(R.color.primary_color));
        lovedText.setTextColor(getResources().getColor(R.color.tcg_brown_soft_lighter));
        tabState = WineMomentProfileTabState.LOVED_IT;
        showHideFooterButton(tabState);
    }

    /**
     * The parameter hides the field of the same name. The single create button appears when the
     * selected tab has moments displayed; otherwise the button container is shown.
     */
    private void showHideFooterButton(WineMomentProfileTabState tabState) {
        if (tabState == WineMomentProfileTabState.LOVED_IT) {
            if (displayedLovedMoments.size() > 0) {
                createWineSingleButton.setVisibility(View.VISIBLE);
                contentButton.setVisibility(View.GONE);
            } else {
                createWineSingleButton.setVisibility(View.GONE);
                contentButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (displayedTryMoments.size() > 0) {
                createWineSingleButton.setVisibility(View.VISIBLE);
                contentButton.setVisibility(View.GONE);
            } else {
                createWineSingleButton.setVisibility(View.GONE);
                contentButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets both tabs' content, arrow, icon, background and text colour to the unselected look.
     */
    private void hideAllTabContentLayout() {
        lovedTabContentLayout.setVisibility(View.GONE);
        tryTabContentLayout.setVisibility(View.GONE);
        lovedArrow.setVisibility(View.GONE);
        tryArrow.setVisibility(View.GONE);
        tryIcon.setImageResource(R.drawable.try_it_unselected);
        lovedIcon.setImageResource(R.drawable.loved_it_unselected);
        lovedButton.setBackground(getResources().getDrawable(R.drawable.tcg_brown_border_left));
        tryButton.setBackground(getResources().getDrawable(R.drawable.tcg_brown_border_left));
        lovedText.setTextColor(getResources().getColor(R.color.primary_color));
        tryText.setTextColor(getResources().getColor(R.color.primary_color));
    }

    private void initializeView() {
        rootScrollView = rootView.findViewById(R.id.root_scroll_my_moment_layout);
        lovedMomentsListView = rootView.findViewById(R.id.my_wine_moments_loved_view);
        tryMomentsListView = rootView.findViewById(R.id.my_wine_moments_try_view);
        photoProfile = rootView.findViewById(R.id.photo_profile);
        nameProfile = rootView.findViewById(R.id.name_profile);
        superWineUserLayout = rootView.findViewById(R.id.super_wine_user_layout);
        wineLockerMemberInfo = rootView.findViewById(R.id.wine_locker_member);
        loginButton = rootView.findViewById(R.id.login_button);
        createWineSingleButton = rootView.findViewById(R.id.create_wine_moment_single_button);
        contentButton = rootView.findViewById(R.id.button_content);
        viewOtherButton = rootView.findViewById(R.id.view_other_button);
        createWineButton = rootView.findViewById(R.id.create_wine_button);
        notLoginView = rootView.findViewById(R.id.not_login_view);
        loginView = rootView.findViewById(R.id.login_view);
        resultView = rootView.findViewById(R.id.my_wine_result);
        resultMomentsListView = rootView.findViewById(R.id.my_wine_moments_view);
        zeroResultView = rootView.findViewById(R.id.zero_result);
        lovedButton = rootView.findViewById(R.id.loved_button);
        lovedText = rootView.findViewById(R.id.loved_text);
        lovedArrow = rootView.findViewById(R.id.loved_arrow);
        lovedIcon = rootView.findViewById(R.id.loved_icon);
        tryButton = rootView.findViewById(R.id.try_button);
        tryText = rootView.findViewById(R.id.try_text);
        tryArrow = rootView.findViewById(R.id.try_arrow);
        tryIcon = rootView.findViewById(R.id.try_icon);
        lovedTabContentLayout = rootView.findViewById(R.id.loved_tab_content);
        noLovedMomentsView = rootView.findViewById(R.id.no_moments_loved_view);
        noLovedMomentsText = rootView.findViewById(R.id.no_moments_loved_text);
        tryTabContentLayout = rootView.findViewById(R.id.try_tab_content);
        noTryMomentsView = rootView.findViewById(R.id.no_moments_try_view);
        noTryMomentsText = rootView.findViewById(R.id.no_moments_try_text);
        // Accessibility labels for the two tab buttons are set in code.
        lovedButton.setContentDescription("I Love It Button");
        tryButton.setContentDescription("I Want to Try it Button");
    }

    public void setOnWineMomentsFeedClickListener(OnWineMomentsFeedClickListener listener) {
        mWineMomentsFeedListener = listener;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    private void showEditDeletePopup(int position, boolean isLoved, boolean isSearch) {
        MyWineMomentModel wineMomentData;
        // position indexes the full list, not the displayed slice. That works because the
        // displayed list is a leading slice, so item n shown is item n in the full list. Both
        // flags false selects try; any search flag selects the search list.
        if (isLoved && !isSearch) {
            wineMomentData = lovedWineMoments.get(position);
        } else if (!isLoved && !isSearch) {
            wineMomentData = tryWineMoments.get(position);
        } else {
            wineMomentData = searchResultMoments.get(position);
        }
        String deleteText = getResources().getString(R.string.wine_moment_delete);
        String editText = getResources().getString(R.string.wine_moment_edit);
        CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.createButtonDialog(getActivity(), deleteText, editText, true);
        // The positive button leads to delete confirmation and the negative button leads to edit
        // confirmation, each after this dialog is dismissed.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDeletePopupDialog(wineMomentData);
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showEditPopupDialog(wineMomentData);
            }
        });
        dialog.show();
    }

    @Override
    public void OnMyWineItemClickListener(View v, int position, boolean isLoved, boolean isSearch) {
        // A tap on the row and a tap on its image both open the detail screen.
        getWineDetails(position, isLoved, isSearch);
    }

    @Override
    public void onClickShareButton(int position, boolean isLoved, boolean isSearch) {
        // A plain-text ACTION_SEND intent is started directly, without a chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getTextToShare(position, isLoved, isSearch));
        startActivity(sendIntent);
    }

    @Override
    public void onLongClickLayoutButton(int position, boolean isLoved, boolean isSearch) {
        showEditDeletePopup(position, isLoved, isSearch);
    }

    @Override
    public void onClickImageList(int position, boolean isLoved, boolean isSearch) {
        getWineDetails(position, isLoved, isSearch);
    }

    @Override
    public void onLongClickImageList(int position, boolean isLoved, boolean isSearch) {
        showEditDeletePopup(position, isLoved, isSearch);
    }

    public void scrollToTop() {
        if (rootScrollView != null) {
            rootScrollView.fullScroll(View.FOCUS_UP);
        }
    }

    private String getTextToShare(int position, boolean isLoved, boolean isSearch) {
        String note, momentId;
        // The list is chosen the same way as in showEditDeletePopup. The result is the decoded
        // note, a newline, then SHARE_MOMENT_URL plus the id; a note "Nice" with id "a1" gives
        // "Nice\n" + SHARE_MOMENT_URL + "a1".
        if (isLoved && !isSearch) {
            note = CommonUtils.decodeAndDeEscape(lovedWineMoments.get(position).getNote());
            momentId = lovedWineMoments.get(position).getMomentId();
        } else if (!isLoved && !isSearch) {
            note = CommonUtils.decodeAndDeEscape(tryWineMoments.get(position).getNote());
            momentId = tryWineMoments.get(position).getMomentId();
        } else {
            note = CommonUtils.decodeAndDeEscape(searchResultMoments.get(position).getNote());
            momentId = searchResultMoments.get(position).getMomentId();
        }
        return note + "\n"  + SHARE_MOMENT_URL + momentId;
    }

    public void getWineDetails(int position, boolean isLoved, boolean isSearch) {
        MyWineMomentModel moment = null;
        // The null checks guard null elements only; an index outside the chosen list throws an
        // exception from get before any check applies.
        if (isLoved && !isSearch && lovedWineMoments != null && lovedWineMoments.get(position) != null) {
            moment = lovedWineMoments.get(position);
        } else if (!isLoved && !isSearch && tryWineMoments != null && tryWineMoments.get(position) != null) {
            moment = tryWineMoments.get(position);
        } else if (searchResultMoments != null && searchResultMoments.get(position) != null){
            moment = searchResultMoments.get(position);
        }
        if (moment != null) {
            Bundle bundle = new Bundle();
            // The moment travels serialized under "MY_MOMENTS_DATA" to the detail destination
            // through sendNavigationData.
            bundle.putSerializable("MY_MOMENTS_DATA", moment);
            sendNavigationData(FragmentNavigation.WINE_JOURNAL_MY_WINE_MOMENTS_DETAIL, bundle);
        }
    }

    public void deleteDisplayedMoment(String momentId) {
        // The current tab state picks which tab is updated; in search, both tabs and the results
        // are updated. If the state changed since the delete started, the removal is applied to
        // the other tab's lists.
        if (tabState != WineMomentProfileTabState.TRY_IT) {
            // Removing from both the displayed and the full list keeps the slice rule. Example: 7
            // loved with 5 shown, delete a shown one, giving 6 loved and 4 shown; the next page
            // then starts with the first unshown moment.
            displayedLovedMoments = removeMyMoment(momentId, displayedLovedMoments);
            lovedWineMoments = removeMyMoment(momentId, lovedWineMoments);
            lovedText.setText(getResources().getString(R.string.wine_moment_loved_it, Integer.toString(lovedWineMoments.size())));
            mLovedAdapter.notifyDataSetChanged();
        }
        if (tabState != WineMomentProfileTabState.LOVED_IT) {
            displayedTryMoments = removeMyMoment(momentId, displayedTryMoments);
            tryWineMoments = removeMyMoment(momentId, tryWineMoments);
            tryText.setText(getResources().getString(R.string.wine_moment_try_it, Integer.toString(tryWineMoments.size())));
            mTryAdapter.notifyDataSetChanged();
        }
        if (tabState == WineMomentProfileTabState.SEARCH) {
            displayedSearchResultMoments = removeMyMoment(momentId, displayedSearchResultMoments);
            searchResultMoments = removeMyMoment(momentId, searchResultMoments);
            mSearchResultAdapter.notifyDataSetChanged();
        }
        // Rebuilding the tab layout refreshes the counts and empty states from the updated lists,
        // and it also hides the result and zero-result views.
        prepareMyWineMomentsLayout();
    }

    private List<MyWineMomentModel> removeMyMoment(String momentId, List<MyWineMomentModel> moments) {
        // Removes every element whose id matches case-insensitively, using the iterator so the
        // list can change during the loop. The same list is returned, so adapters holding it see
        // the removal.
        Iterator<MyWineMomentModel> iterator = moments.iterator();
        while (iterator.hasNext()) {
            MyWineMomentModel moment = iterator.next();
            if (momentId.equalsIgnoreCase(moment.getMomentId())) {
                iterator.remove();
            }
        }
        return moments;
    }

    private void deleteMyWineMoment(final MyWineMomentModel myWineMoment) {
        // Stored for deleteMomentCallback, which runs after the image deletion finishes.
        momentIdToDelete = myWineMoment.getMomentId();
        final List<String> images = myWineMoment.getImageUrls();
        // The request's user id comes from the PREF_USERID preference, not from the userId field.
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        JsonObject jsonInput = new JsonObject();
        jsonInput.addProperty("userId", userId);
        jsonInput.addProperty("momentId", momentIdToDelete);
        try {
            // The progress dialog opened here is closed on every error path and by
            // deleteMomentCallback.
            showProgressDialogWineVault(true, getString(R.string.wine_vault_delete_progress));
            WineMomentsService.getInstance().deleteThisPost(getActivity(), jsonInput.toString(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseObject) {
                    // A success callback can still carry an error body. It gets the server's
                    // message when one is present, or the generic service-off dialog otherwise.
                    if (CommonUtils.isResponseError(responseObject.toString())) {
                        Object errorResponseObject = CommonUtils.convertJsonToClass(responseObject.toString(), ErrorModel.class);
                        if (errorResponseObject != null && ((ErrorModel) errorResponseObject).getError() != null && CommonUtils.hasErrorMessage(responseObject.toString())) {
                            showAlertDialog(((ErrorModel) errorResponseObject).getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                        progressDialog(false);
                    } else {
                        // After a successful delete the stored profile is updated with the
                        // server's lists of own, liked and reported moments. myWineMoments is
                        // replaced, but the loved and try lists are adjusted later by
                        // deleteDisplayedMoment.
                        PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(getContext(), true);
                        WineMomentUserInfoModel postResultModel = CommonUtils.convertJsonToClass(responseObject.toString(), WineMomentUserInfoModel.class);
                        if (postResultModel != null) {
                            UserProfileModel userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                            userProfile.getUserInfo().setMyWineMoments(postResultModel.getMyWineMoments());
                            userProfile.getUserInfo().setLikedMomentId(postResultModel.getLikedMomentId());
                            userProfile.getUserInfo().setReportedMomentId(postResultModel.getReportedMomentId());
                            String updatedUserInfoString = CommonUtils.convertClassToJson(userProfile);
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), updatedUserInfoString);
                            myWineMoments = postResultModel.getMyWineMoments();
                        }
                        // Image deletion is requested even when the response did not parse, so
                        // deleteMomentCallback still runs and updates the screen.
                        KalturaService.getInstance().deleteMomentImages(getActivity(), images, deleteMomentCallback);
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    // Uses the common library's CommonUtils to look for an error message; when
                    // none is found, the service-off dialog is shown.
                    if (error != null && com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(error)) {
                        Object errorResponseObject = CommonUtils.convertJsonToClass(error.toString(), ErrorModel.class);
                        if (errorResponseObject != null && ((ErrorModel) errorResponseObject).getError() != null && !CommonUtils.isEmptyTextOrNull(((ErrorModel) errorResponseObject).getError().getMessage())) {
                            showAlertDialog(((ErrorModel) errorResponseObject).getError().getMessage());
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }
            });
        } catch (Exception e) {
            LOG.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Only reached after the server has deleted the moment, so both image-deletion outcomes remove
     * it locally. The view work is skipped when isStillActive() returns false.
     */
    private ServiceCallBack.ServiceListener deleteMomentCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseObject) {
            if (isStillActive())
            {
                deleteDisplayedMoment(momentIdToDelete);
                progressDialog(false);
            }
        }

        @Override
        public void onFailure(String error) {
            if (isStillActive())
            {
                deleteDisplayedMoment(momentIdToDelete);
                progressDialog(false);
            }
        }
    };

    private void showEditPopupDialog(final MyWineMomentModel wineMomentData) {
        String text = getResources().getString(R.string.edit_popup_message);
        String yesText = getResources().getString(R.string.button_text_yes);
        String noText = getResources().getString(R.string.button_text_no);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        // Yes opens the create-moment activity in edit mode, with the moment serialized in a
        // bundle, and sets the vault-created preference first.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), WineJournalCreateWineMomentActivity.class);
                intent.putExtra("fromWineVault", true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MY_EDIT_MOMENTS_DATA", wineMomentData);
                intent.putExtra("MY_EDIT_MOMENTS_BUNDLE", bundle);
                PreferenceManager.EVER_CREATE_VAULT_BEFORE.setBooleanValue(getContext(), true);
                startActivity(intent);
            }
        });
        dialog.createDialog(null, text, yesText, noText, false);
        dialog.show();
    }

    private void showDeletePopupDialog(final MyWineMomentModel myMoment) {
        String text = getResources().getString(R.string.delete_popup_message);
        String yesText = getResources().getString(R.string.button_text_yes);
        String noText = getResources().getString(R.string.button_text_no);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        // Yes starts the server delete for this moment.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMyWineMoment(myMoment);
            }
        });
        dialog.createDialog(null, text, yesText, noText, false);
        dialog.show();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (mIsLoading)
            return;

        View view = v.getChildAt(0);
        // Distance left to the bottom, computed as content height minus viewport height minus
        // scroll offset. Example: content 2000, viewport 800, scrollY 1200 gives 0, which loads a
        // page; any other value does nothing.
        int diff = (view.getMeasuredHeight() - v.getMeasuredHeight()) - scrollY;
        // Reached the bottom of the content
        if (diff == 0)
            loadMoreData();
    }

    /**
     * Only the list of the current tab state grows, by one page. Nothing happens when everything
     * is already shown or when no tab state is set.
     */
    private void loadMoreData() {
        if (tabState == WineMomentProfileTabState.LOVED_IT && displayedLovedMoments.size() < lovedWineMoments.size()) {
            displayedLovedMoments = loadMomentsToDisplay(displayedLovedMoments, lovedWineMoments);
            mLovedAdapter.notifyDataSetChanged();
        }
        else if (tabState == WineMomentProfileTabState.TRY_IT && displayedTryMoments.size() < tryWineMoments.size()) {
            displayedTryMoments = loadMomentsToDisplay(displayedTryMoments, tryWineMoments);
            mTryAdapter.notifyDataSetChanged();
        }
        else if (tabState == WineMomentProfileTabState.SEARCH && displayedSearchResultMoments.size() < searchResultMoments.size()) {
            displayedSearchResultMoments = loadMomentsToDisplay(displayedSearchResultMoments, searchResultMoments);
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fires on every layout pass of the scroll view; scrollToLastMomentView decides whether to
        // restore the offset.
        scrollToLastMomentView();
    }

    /**
     * Selects which lists are paged, counted and updated on delete.
     */
    enum WineMomentProfileTabState {
        LOVED_IT,
        TRY_IT,
        SEARCH
    }

    /**
     * Receives clicks on the view-other button; it is set through
     * setOnWineMomentsFeedClickListener, and the click is ignored when no listener is set.
     */
    public interface OnWineMomentsFeedClickListener {
        void onWineMomentsFeedClick();
    }
}
