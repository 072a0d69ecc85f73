/*
 * Shows a paged feed of wine moments inside a parent WineJournalFragment. It keeps two lists:
 * every item fetched for the current query, whose size is the paging offset, and a display list
 * that the parent has filtered to drop the user's own, reported and duplicate moments. Pages come
 * from WineMomentsService through swipe refresh, through scrolling to the bottom of the
 * NestedScrollView, and through an automatic second request after a large first page. A like click
 * toggles the like on the server and then fetches the moment's details to refresh its count. When
 * the user is logged out, the moment id is stored, login is launched, and the pending like is
 * completed in the next onResume. The shared field mPosition links clicks to the later navigation
 * and to the asynchronous like-row updates.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.RecyclerViewListener;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineJournalWineMomentFeedAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentWineFeedsModel;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineMomentUtil;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Wine journal wine moments feed fragment.
 */
public class WineJournalWineMomentsFeedFragment extends CustomFragment implements RecyclerViewListener.OnItemClickListener,
        WineJournalWineMomentFeedAdapter.OnClickLikeButtonListener,
        WineJournalWineMomentFeedAdapter.OnClickEnthusiastListener,
        WineJournalWineMomentFeedAdapter.OnClickImageListListener,
        View.OnLayoutChangeListener, NestedScrollView.OnScrollChangeListener {

    /**
     * Request code for the login screen launched from a like click; onActivityResult acts only on
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_LOGIN_LIKE = 400;
    private WineJournalWineMomentFeedAdapter mFeedsAdapter;
    /**
     * Adapter position of the last clicked row. Navigation, like requests and their asynchronous
     * callbacks all read it when they run, so they act on whatever row it points to at that
     * moment.
     */
    private int mPosition;
    private RecyclerView feedRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Every item returned by the service for the current query, unfiltered and in arrival order.
     * Its size is the offset for the next page, so filtered-out items still count toward paging.
     */
    private List<WineMomentFeedsModel> momentsFeedList;
    /**
     * The list the adapter shows, built from fetched items and filtered by the parent. It is
     * reassigned to whatever the parent's remove methods return, so a reference taken earlier may
     * no longer be the list in use.
     */
    private List<WineMomentFeedsModel> displayedMomentsFeedList;
    private LinearLayout zeroLayout;
    private TextView zeroLayoutText;
    private NestedScrollView rootScrollView;
    private LinearLayoutManager mFeedLayoutManager;
    /**
     * Ids of moments the logged-in user has liked, copied from the stored profile by getUserData.
     * It starts as an empty list and keeps its previous value when the profile or its user info is
     * missing.
     */
    private List<String> likedMomentIds;
    private Context mContext;
    private boolean isLogin = false;
    /**
     * Row holder from the latest like click, kept so setLikedBefore can update that row after a
     * login round trip.
     */
    private WineJournalWineMomentFeedAdapter.WineMomentFeedHolder wineFeedHolder;
    private UserProfileModel userProfile;
    /**
     * Set in onPause and paired with lastPosition, the vertical scroll offset saved at that time;
     * both are read by scrollToLastMomentView on a layout change.
     */
    private boolean isFragmentPaused;
    private int lastPosition;
    private View rootView;
    /**
     * Id of the moment the user tried to like while logged out, used by likeMomentAfterLogin and
     * by the like and unlike requests while the after-login flag is set.
     */
    private String momentLikedIdAfterLogin;
    private boolean isAfterLoginFromLikeMoment;
    /**
     * True when the latest response was a first page of at least five items; it triggers an
     * immediate request for the next page.
     */
    private boolean isNewSearch;
    /**
     * Host fragment that caches feeds, holds the search box and string, and filters the display
     * list.
     */
    private WineJournalFragment parent;

    /**
     * Gets moments feed list.
     *
     * @return the moments feed list
     */
    public List<WineMomentFeedsModel> getMomentsFeedList() {
        // Returns the live list, not a copy, so callers that change it also change the next paging
        // offset.
        return momentsFeedList;
    }

    /**
     * Clear moment feed list.
     */
    public void clearMomentsFeedList() {
        // Emptying this list resets the offset used by getMoreFeeds to zero.
        momentsFeedList.clear();
    }

    /**
     * Gets displayed moments feed list.
     *
     * @return the displayed moments feed list
     */
    public List<WineMomentFeedsModel> getDisplayedMomentsFeedList() {
        return displayedMomentsFeedList;
    }

    /**
     * Clear displayed moment feed list.
     */
    public void clearDisplayedMomentsFeedList() {
        // The adapter is not notified here; callers refresh the view themselves, for example
        // through backToCacheList.
        displayedMomentsFeedList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be a child of WineJournalFragment. Another parent type throws
        // ClassCastException, and a missing parent fails in setInitialMomentFeeds.
        parent = (WineJournalFragment) getParentFragment();
        setHasOptionsMenu(false);
        // The order matters: the lists must exist before getUserData may replace likedMomentIds
        // and before setInitialMomentFeeds adds to the display list and reads isLogin.
        initializeList();
        getUserData();
        setInitialMomentFeeds();
    }

    private void initializeList() {
        momentsFeedList = new ArrayList<>();
        displayedMomentsFeedList = new ArrayList<>();
        likedMomentIds = new ArrayList<>();
    }

    private void setInitialMomentFeeds() {
        // Uses the parent's cached feeds when it has them, otherwise the empty list just created.
        // Either way momentsFeedList then refers to that same list object, so later pages are
        // appended to the parent's cache too.
        List<WineMomentFeedsModel> momentsFeeds = parent.getMomentsFeeds() != null ?
                parent.getMomentsFeeds() : momentsFeedList;
        momentsFeedList = momentsFeeds;
        displayedMomentsFeedList.addAll(momentsFeeds);
        // Filtering runs here only for a logged-in user; otherwise the cached feeds are shown
        // unfiltered until another filtering step runs.
        if (isLogin) {
            displayedMomentsFeedList = parent.removeReportedMoments(displayedMomentsFeedList);
            displayedMomentsFeedList = parent.removeMyWineMoments(displayedMomentsFeedList);
            displayedMomentsFeedList = parent.removeDuplicateMoments(displayedMomentsFeedList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These view references are used by every later lifecycle and network callback, so those
        // calls must not run before this method.
        rootView = inflater.inflate(R.layout.fragment_wine_journal_wine_moments_feed, container, false);
        rootScrollView = rootView.findViewById(R.id.root_scroll_feed_moment_layout);
        feedRecycleView = rootView.findViewById(R.id.wine_moments_feed_view);
        zeroLayout = rootView.findViewById(R.id.zero_result);
        zeroLayoutText = rootView.findViewById(R.id.zero_result_text);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener drives pagination; the layout listener restores the saved scroll
        // position.
        rootScrollView.setOnScrollChangeListener(this);
        rootScrollView.addOnLayoutChangeListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh clears the search text and both lists, then requests offset 0
                // with the swipe flag. That flag skips the progress dialog and the automatic
                // second page.
                parent.getWineSearchInput().setText("");
                parent.getWineSearchInput().clearFocus();
                displayedMomentsFeedList.clear();
                momentsFeedList.clear();
                mFeedsAdapter.notifyDataSetChanged();
                getMomentFeeds("", 0, true);
            }
        });
        // mContext is set only here, so the service calls and the adapter, which use it, depend on
        // the view having been created; onCreate works through getActivity instead.
        mContext = getActivity();
        getUserData();
    }

    /**
     * Gets user data.
     */
    private void getUserData() {
        // When the user is logged out, userProfile and likedMomentIds keep whatever values they
        // held before.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            userProfile = CommonUtils.convertJsonToClass(
                    PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                    UserProfileModel.class);
            // A missing profile or user info leaves likedMomentIds unchanged, so a stale or empty
            // list stays in effect.
            if (userProfile != null && userProfile.getUserInfo() != null) {
                likedMomentIds = userProfile.getUserInfo().getLikedMomentId();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter and layout manager are rebuilt on every resume around the current display
        // list. This rebuild is also where a pending after-login like gets processed.
        setFeedsAdapter();
        isFragmentPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentPaused = true;
        // Saves the scroll offset so scrollToLastMomentView can return to it.
        lastPosition = rootScrollView.getScrollY();
    }


    /**
     * Sets feeds adapter.
     */
    private void setFeedsAdapter() {
        // Each call creates a new adapter and layout manager, and every click callback is routed
        // back to this fragment.
        mFeedsAdapter = new WineJournalWineMomentFeedAdapter(mContext, displayedMomentsFeedList);
        mFeedsAdapter.setOnItemClickListener(this);
        mFeedsAdapter.setOnClickLikeButtonListener(this);
        mFeedsAdapter.setOnClickEnthusiastListener(this);
        mFeedsAdapter.setOnClickImageListListener(this);
        mFeedLayoutManager = new LinearLayoutManager(mContext);
        feedRecycleView.setLayoutManager(mFeedLayoutManager);
        feedRecycleView.setAdapter(mFeedsAdapter);
        setViewAfterSetAdapter();
    }

    /**
     * Sets view after set adapter.
     */
    private void setViewAfterSetAdapter() {
        // For an empty list, a blank search string shows the "no moments yet" text, and any other
        // string, including null because equalsIgnoreCase(null) is false, shows the "no result"
        // text. The pending after-login like is checked afterwards in every case.
        if (displayedMomentsFeedList.size() == 0) {
            if ("".equalsIgnoreCase(parent.getSearchString())) {
                showNoMomentsLayout();
            } else {
                showZeroMomentsLayout();
            }
        } else {
            showFeedMomentsLayout();
        }
        likeMomentAfterLogin();
    }

    @Override
    public void onClickLikeButton(int pos, WineJournalWineMomentFeedAdapter.WineMomentFeedHolder wineFeedHolder) {
        validateLiked(pos, wineFeedHolder);
    }

    @Override
    public void onClickEnthusiast() {
        CommonUtils.showEnthusiastTooltip(mContext);
    }

    @Override
    public void onItemClickListener(View view, int pos) {
        // Records the row first, because navigateToWineMomentsDetails reads it from mPosition.
        mPosition = pos;
        navigateToWineMomentsDetails();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Fires on every layout pass of the scroll view; scrollToLastMomentView limits the restore
        // through its flag.
        scrollToLastMomentView();
    }

    /**
     * Scroll to last moment view.
     */
    private void scrollToLastMomentView() {
        // Restores the offset only when there are items to scroll over and the paused flag is
        // still set. The flag is then cleared unconditionally, so at most one restore follows each
        // pause.
        if (displayedMomentsFeedList.size() > 0 && isFragmentPaused) {
            rootScrollView.scrollTo(0, lastPosition);
        }
        isFragmentPaused = false;
    }


    /**
     * Navigate  to wine moments details.
     */
    private void navigateToWineMomentsDetails() {
        // Guards only against an empty list or a null element. The chosen model travels under the
        // key "MOMENTS_FEED_DATA" as a Serializable to the detail screen.
        if (displayedMomentsFeedList != null && displayedMomentsFeedList.size() > 0 &&
                displayedMomentsFeedList.get(mPosition) != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("MOMENTS_FEED_DATA", displayedMomentsFeedList.get(mPosition));
            sendNavigationData(FragmentNavigation.WINE_JOURNAL_WINE_MOMENTS_FEED_DETAIL, bundle);
        }
    }

    /**
     * Scrolls to top of the list
     */
    public void scrollToTop() {
        if (rootScrollView != null) {
            // FOCUS_UP moves the scroll view to its top edge.
            rootScrollView.fullScroll(View.FOCUS_UP);
            rootScrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Validate liked.
     *
     * @param pos             the position
     * @param wineFeedHolder  the wine feed holder
     */
    private void validateLiked(int pos, WineJournalWineMomentFeedAdapter.WineMomentFeedHolder wineFeedHolder) {
        // Holder and position are stored in fields because the like result arrives asynchronously,
        // or only after a login round trip.
        this.wineFeedHolder = wineFeedHolder;
        mPosition = pos;
        // For a logged-in user: a liked moment is unliked; an unliked moment that is not the
        // user's own is liked; the user's own unliked moment gets no request. Example: a moment in
        // likedMomentIds leads to unlikeTheMoment.
        if (isLogin && likedMomentIds != null && !displayedMomentsFeedList.isEmpty()) {
            String momentId = displayedMomentsFeedList.get(mPosition).getMomentId();
            boolean isMomentLiked = isMomentIdMatch(likedMomentIds, momentId);
            boolean isMomentsPosted = isMomentMine(momentId);
            if (!isMomentLiked && !isMomentsPosted) {
                likeTheMoment();
            } else if (isMomentLiked) {
                unlikeTheMoment();
            }
        } else {
            // When the user is logged out, likedMomentIds is null, or the list is empty, login
            // opens. The id is recorded only when the list has items; otherwise the earlier value
            // stays.
            if (!displayedMomentsFeedList.isEmpty()) {
                momentLikedIdAfterLogin = displayedMomentsFeedList.get(mPosition).getMomentId();
            }
            openLoginPage();
        }
    }

    /**
     * Method that open login activity
     */
    private void openLoginPage() {
        Bundle bundle = new Bundle();
        // The flag travels inside a nested bundle under the extra "intentFromOptionMenu".
        bundle.putBoolean("fromOptionMenu", true);
        Intent intent = new Intent(mContext, AuthenticationActivity.class);
        intent.putExtra("intentFromOptionMenu", bundle);
        // The result returns through onActivityResult with REQUEST_LOGIN_LIKE.
        startActivityForResult(intent, REQUEST_LOGIN_LIKE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves no pending like, so the stored moment id is simply not used.
        if (requestCode == REQUEST_LOGIN_LIKE && resultCode == Activity.RESULT_OK) {
            handleLikeRequestAfterLogin();
        }
    }

    /**
     * Reloads the login state and marks a pending like after login.
     */
    private void handleLikeRequestAfterLogin() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(mContext);
        getUserData();
        // This flag is consumed on the next setFeedsAdapter, which runs in onResume after this
        // result is delivered. It is cleared once the pending like has been handled.
        isAfterLoginFromLikeMoment = true;
    }

    /**
     * Like the moment after login
     */
    private void likeMomentAfterLogin() {
        // Runs after every adapter rebuild but acts only while the after-login flag is set and a
        // profile is loaded. An own moment gets only the card check. An already-liked moment gets
        // the card check and a refreshed row. Any other moment gets a like request, which clears
        // the flag in its callbacks.
        getUserData();
        if (isAfterLoginFromLikeMoment && userProfile != null) {
            // Assumes the reloaded profile has user info and a liked-id list, because neither is
            // null-checked here.
            boolean isMomentLiked = isMomentIdMatch(userProfile.getUserInfo().getLikedMomentId(),
                    momentLikedIdAfterLogin);
            if (isMomentMine(momentLikedIdAfterLogin)) {
                if (isAfterLoginFromLikeMoment) {
                    checkCardAcknowledgement();
                }
                isAfterLoginFromLikeMoment = false;
            } else if (isMomentLiked) {
                if (isAfterLoginFromLikeMoment) {
                    checkCardAcknowledgement();
                }
                isAfterLoginFromLikeMoment = false;
                setLikedBefore();
            } else {
                likeTheMoment();
            }
        }
    }

    /**
     * Set Liked Before after login.
     */
    private void setLikedBefore() {
        // Lets the adapter mark the stored holder as liked. The count is written back unchanged,
        // because the server already counted this like.
        mFeedsAdapter.setLikeStatus(mPosition, wineFeedHolder);
        int numberOfLikes = displayedMomentsFeedList.get(mPosition).getNumberOfLikes();
        displayedMomentsFeedList.get(mPosition).setNumberOfLikes(numberOfLikes);
    }

    /**
     * Checks whether moment was posted by same user
     *
     * @param momentId the moment Id
     */
    private boolean isMomentMine(String momentId) {
        // Requires userProfile and its user info to be non-null; ownership comes from the
        // profile's list of moment ids.
        return isMomentIdMatch(userProfile.getUserInfo().getMomentIds(),
                momentId);
    }

    /**
     * Is moment id match boolean.
     *
     * @param momentIds the moment ids
     * @param momentId  the moment id
     * @return the boolean
     */
    private boolean isMomentIdMatch(List<String> momentIds, String momentId) {
        // Compares with equals through List.contains; the list passed in must not be null.
        return momentIds.contains(momentId);
    }

    /**
     * Extracts moment ids.
     *
     * @return the list
     */
    private List<String> extractMomentIds() {
        // Collects the ids of the profile's own wine moments and returns an empty list when the
        // profile has none.
        List<MyWineMomentModel> myMomentLists = userProfile.getUserInfo().getMyWineMoments();
        List<String> momentIds = new ArrayList<>();
        if (myMomentLists != null) {
            for (MyWineMomentModel myMoment : myMomentLists) {
                momentIds.add(myMoment.getMomentId());
            }
        }
        return momentIds;
    }

    @Override
    public void onClickImageList(int position) {
        // Tapping the image list opens the same detail screen as tapping the row.
        mPosition = position;
        navigateToWineMomentsDetails();
    }

    /**
     * UnLikes the moment
     */
    private void unlikeTheMoment() {
        // While an after-login like is pending, the stored id is used instead of the row at
        // mPosition.
        String momentId = isAfterLoginFromLikeMoment ? momentLikedIdAfterLogin :
                displayedMomentsFeedList.get(mPosition).getMomentId();
        // Unlike uses the same endpoint as like, with the boolean false in the request body.
        String postBody = WineMomentUtil.getLikeServicePostBody(mContext, momentId, false);
        try {
            progressDialog(true);
            WineMomentsService.getInstance().likeThisPost(mContext, postBody,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // On success the stored profile is updated from the response and the
                            // id is removed locally. A details request then fetches the new count,
                            // and the row is updated when that request returns.
                            if (!CommonUtils.isResponseError(object.toString())) {
                                CommonUtils.updateUserProfileLikeMomentIds(userProfile,
                                        object.toString(), getActivity());
                                likedMomentIds.remove(momentId);
                                getUpdatedNumberOfLikes(momentId, false);
                            } else {
                                CommonUtils.showServiceOffDialog(mContext);
                            }
                            // The pending-login flag is cleared on every outcome, so a failed
                            // request is not retried on the next resume.
                            isAfterLoginFromLikeMoment = false;
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(mContext);
                            isAfterLoginFromLikeMoment = false;
                        }
                    });
        } catch (Exception exception) {
            progressDialog(false);
            CommonUtils.showServiceOffDialog(mContext);
            isAfterLoginFromLikeMoment = false;
        }
    }

    /**
     * Likes the moment
     */
    private void likeTheMoment() {
        // Picks the target id the same way as unlikeTheMoment.
        String momentId = isAfterLoginFromLikeMoment ? momentLikedIdAfterLogin :
                displayedMomentsFeedList.get(mPosition).getMomentId();
        String postBody = WineMomentUtil.getLikeServicePostBody(mContext, momentId, true);
        try {
            progressDialog(true);
            WineMomentsService.getInstance().likeThisPost(mContext, postBody,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // On success the id is added locally and the fresh count is requested;
                            // the count request updates the like icon and text later.
                            if (!CommonUtils.isResponseError(object.toString())) {
                                CommonUtils.updateUserProfileLikeMomentIds(userProfile,
                                        object.toString(), getActivity());
                                likedMomentIds.add(momentId);
                                getUpdatedNumberOfLikes(momentId, true);
                            } else {
                                CommonUtils.showServiceOffDialog(mContext);
                            }
                            // A like that came from the login flow always ends with the card
                            // acknowledgement check, on success, on failure and on exception.
                            if (isAfterLoginFromLikeMoment) {
                                checkCardAcknowledgement();
                            }
                            isAfterLoginFromLikeMoment = false;
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(mContext);
                            if (isAfterLoginFromLikeMoment) {
                                checkCardAcknowledgement();
                            }
                            isAfterLoginFromLikeMoment = false;
                        }
                    });
        } catch (Exception exception) {
            progressDialog(false);
            CommonUtils.showServiceOffDialog(mContext);
            if (isAfterLoginFromLikeMoment) {
                checkCardAcknowledgement();
            }
            isAfterLoginFromLikeMoment = false;
        }
    }

    /**
     * Checks Card Acknowledgement
     */
    private void checkCardAcknowledgement() {
        // The payment settings dialog appears only when acknowledgement is mandated and the card
        // has not been accepted. The shown-flag preference is reset to false before the dialog
        // opens.
        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) &&
                CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(),
                    false);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }

    /**
     * Removes Your Moment, Duplicates and Report Moments from list
     */
    public void filterMomentsFeeds() {
        // Public entry for the parent to refilter after its lists change. It does nothing while
        // the fragment is detached or before the first onResume has built the adapter.
        if (isAdded() && mFeedsAdapter != null) {
            displayedMomentsFeedList = parent.removeMyWineMoments(displayedMomentsFeedList);
            displayedMomentsFeedList = parent.removeReportedMoments(displayedMomentsFeedList);
            displayedMomentsFeedList = parent.removeDuplicateMoments(displayedMomentsFeedList);
            mFeedsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Loads the next page when the last laid-out row reaches the item count and the scroll
        // view cannot move further down. Example: 10 items, first visible 6, 4 children gives 6 +
        // 4 = 10, which is at least 10, so a fetch runs with offset momentsFeedList.size(). An
        // empty adapter never triggers a fetch.
        int visibleItemCount = mFeedLayoutManager.getChildCount();
        int totalItemCount = mFeedLayoutManager.getItemCount();
        int pastVisibleItems = mFeedLayoutManager.findFirstVisibleItemPosition();
        // Handle recycler view pagination
        if (totalItemCount != 0 && ((pastVisibleItems + visibleItemCount) >= totalItemCount) && !v.canScrollVertically(1)) {
            getMoreFeeds();
        }
    }

    /**
     * Sends the search keywords as a JSON body and the offset as a string. The swipe flag
     * suppresses the progress dialog because the refresh spinner is already showing.
     */
    public void getMomentFeeds(String searchString, int offSet, final boolean isSwipeAction) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("keywords", searchString);
        try {
            if (!isSwipeAction) {
                progressDialog(true);
            }
            WineMomentsService.getInstance().getGetWineMomentsFeed(mContext,
                    requestBody.toString(), Integer.toString(offSet),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // An error response, a failure and an exception all switch to the "no
                            // result" layout.
                            if (!CommonUtils.isResponseError(object.toString())) {
                                successGetMomentFeeds(object.toString(), isSwipeAction);
                            } else {
                                showZeroMomentsLayout();
                                progressDialog(false);
                            }
                            // The refresh spinner stops on both callback outcomes.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(String error) {
                            showZeroMomentsLayout();
                            progressDialog(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        } catch (Exception exception) {
            showZeroMomentsLayout();
            progressDialog(false);
        }
    }

    /**
     * Show moments not available layout.
     */
    private void showZeroMomentsLayout() {
        feedRecycleView.setVisibility(View.GONE);
        zeroLayout.setVisibility(View.VISIBLE);
        zeroLayoutText.setText(R.string.wine_moment_no_result);
    }

    /**
     * Show no moments layout.
     */
    private void showNoMomentsLayout() {
        feedRecycleView.setVisibility(View.GONE);
        zeroLayout.setVisibility(View.VISIBLE);
        zeroLayoutText.setText(R.string.wine_moment_no_moment_feeds_available_yet);
    }

    /**
     * Show feed moments layout.
     */
    private void showFeedMomentsLayout() {
        feedRecycleView.setVisibility(View.VISIBLE);
        zeroLayout.setVisibility(View.GONE);
    }

    /**
     * Gets success moment feeds.
     *
     * @param serviceResponse the service response
     * @param isSwipeAction   the is swipe action
     */
    private void successGetMomentFeeds(String serviceResponse, boolean isSwipeAction) {
        // A response that does not parse, or has no feed list, changes no data; the view and
        // adapter refresh below still run.
        WineMomentWineFeedsModel wineMomentFeeds = CommonUtils.convertJsonToClass(serviceResponse,
                WineMomentWineFeedsModel.class);
        if (wineMomentFeeds != null && wineMomentFeeds.getWineMomentFeeds() != null) {
            List<WineMomentFeedsModel> newMomentList = wineMomentFeeds.getWineMomentFeeds();
            // A prefetch happens only for a first page, meaning the list was empty before this
            // response, with at least five items. Example: a first page of 8 items leads to a
            // second request at offset 8, unless the page came from a swipe refresh.
            isNewSearch = newMomentList.size() >= 5 && momentsFeedList.size() == 0;
            // Raw items are appended before filtering, so the offset counts moments that will be
            // hidden.
            momentsFeedList.addAll(newMomentList);
            if (newMomentList.size() > 0) {
                CommonUtils.decodeMomentFeeds(newMomentList);
                // New items are appended and then the whole display list is filtered again, which
                // also drops duplicates across pages.
                displayedMomentsFeedList.addAll(newMomentList);
                displayedMomentsFeedList = parent.removeMyWineMoments(displayedMomentsFeedList);
                displayedMomentsFeedList = parent.removeReportedMoments(displayedMomentsFeedList);
                displayedMomentsFeedList = parent.removeDuplicateMoments(displayedMomentsFeedList);
                if (isNewSearch && !isSwipeAction) {
                    getMoreFeeds();
                }
            }
        }
        // The adapter is rebuilt after the visibility update. setViewAfterSetAdapter then sets the
        // visibility again, chooses the empty-state text and handles a pending after-login like.
        progressDialog(false);
        controlViewAfterSearch();
        setFeedsAdapter();
        mFeedsAdapter.notifyDataSetChanged();
    }

    /**
     * Gets more feeds.
     */
    private void getMoreFeeds() {
        // The offset is the count of raw fetched items, and the search string comes from the
        // parent's current search.
        int offSet = momentsFeedList.size();
        getMomentFeeds(parent.getSearchString(), offSet, false);
    }

    /**
     * Controls views after search
     */
    private void controlViewAfterSearch() {
        // Changes only visibility and leaves the empty-state text as it was.
        if (displayedMomentsFeedList.size() == 0) {
            feedRecycleView.setVisibility(View.GONE);
            zeroLayout.setVisibility(View.VISIBLE);
        } else {
            feedRecycleView.setVisibility(View.VISIBLE);
            zeroLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Back to cache list.
     */
    public void backToCacheList() {
        // Redraws whatever the display list holds now; the adapter must already exist, which
        // requires a prior onResume.
        mFeedsAdapter.notifyDataSetChanged();
        controlViewAfterSearch();
    }

    /**
     * Updates number of likes after like request has been processed
     *
     * @param momentId the moment uid
     * @param isLiked  the moment is liked(Boolean)
     */
    private void getUpdatedNumberOfLikes(final String momentId, final boolean isLiked) {
        // Fetches the moment's details to get the server's like count. On failure or exception, -1
        // tells the update methods to adjust the local count by one instead.
        try {
            WineMomentsService.getInstance().getWineMomentDetails(getActivity(), momentId,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object object) {
                            WineMomentFeedsModel likeMomentDetails = CommonUtils.convertJsonToClass(
                                    object.toString(), WineMomentFeedsModel.class);
                            // Both callbacks end in updateMomentUI, so the row is updated whether
                            // or not the count could be fetched.
                            updateMomentUI(momentId, isLiked, likeMomentDetails.getNumberOfLikes());
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String error) {
                            updateMomentUI(momentId, isLiked, -1);
                            progressDialog(false);
                        }
                    });
        } catch (BaseException exception) {
            updateMomentUI(momentId, isLiked, -1);
            progressDialog(false);
        }
    }

    /**
     * Updates Moment UI
     *
     * @param momentId  the moment uid
     * @param isLiked   the moment is liked
     * @param likeCount the like count
     */
    private void updateMomentUI(String momentId, boolean isLiked, int likeCount) {
        // Routes the result to the like or the unlike update, which share the -1 fallback rule.
        if (isLiked) {
            momentLiked(momentId, likeCount);
        } else {
            momentUnliked(momentId, likeCount);
        }
    }

    /**
     * Update moment after like request
     */
    public void momentLiked(String momentId, int likeCount) {
        // Reloads the profile, then applies the count. Example: a row with 3 likes and a failed
        // details request gets 3 + 1 = 4. The id is added to the in-memory profile list, and the
        // row's icon and text are updated.
        getUserData();
        // Only a null element is checked; mPosition must still be a valid index in the display
        // list.
        if (displayedMomentsFeedList.get(mPosition) != null) {
            if (likeCount == -1) {
                likeCount = displayedMomentsFeedList.get(mPosition).getNumberOfLikes() + 1;
            }
            displayedMomentsFeedList.get(mPosition).setNumberOfLikes(likeCount);
            if (userProfile != null) {
                userProfile.getUserInfo().getLikedMomentId().add(momentId);
                likedMomentIds = userProfile.getUserInfo().getLikedMomentId();
                setMomentLiked(likeCount);
            }
        }
    }

    /**
     * Update View after Moment Liked
     *
     * @param likeCount the like count
     */
    private void setMomentLiked(int likeCount) {
        ImageView likeButton = getLikeButtonView(likeCount);
        // The tag records the liked state on the button view itself.
        likeButton.setImageResource(R.drawable.liked_selected);
        likeButton.setTag("liked");
    }

    /**
     * Update moment after unlike request
     *
     * @param momentId  the moment uid
     * @param likeCount the like count
     */
    public void momentUnliked(String momentId, int likeCount) {
        // Mirrors momentLiked. Example: 1 like with a failed details request becomes 1 - 1 = 0.
        getUserData();
        if (displayedMomentsFeedList.get(mPosition) != null) {
            if (likeCount == -1) {
                likeCount = displayedMomentsFeedList.get(mPosition).getNumberOfLikes() - 1;
            }
            displayedMomentsFeedList.get(mPosition).setNumberOfLikes(likeCount);
            if (userProfile != null) {
                userProfile.getUserInfo().getLikedMomentId().remove(momentId);
                likedMomentIds = userProfile.getUserInfo().getLikedMomentId();
                setMomentUnLiked(likeCount, momentId);
            }
        }
    }

    /**
     * Update View after moment is unliked
     *
     * @param likeCount the like count
     */
    private void setMomentUnLiked(int likeCount, String momentId) {
        ImageView likeButton = getLikeButtonView(likeCount);
        // The icon is reset only when the id is truly gone from the liked list; otherwise only the
        // count text changes.
        if (!likedMomentIds.contains(momentId)) {
            likeButton.setImageResource(R.drawable.liked_unselected);
            likeButton.setTag("unliked");
        }
    }

    /**
     * Update UI and LikeCount after Like/UnLike request
     *
     * @param likeCount the like count
     * @return element image view
     */
    private ImageView getLikeButtonView(int likeCount) {
        // The row at mPosition must be laid out right now, because its child views are looked up
        // directly from the layout manager.
        View currentView = mFeedLayoutManager.findViewByPosition(mPosition);
        TextView likeText = currentView.findViewById(R.id.wine_feed_likes);
        ImageView likeButton = currentView.findViewById(R.id.like_icon);
        // The plural suffix is "s" for counts above one and empty for 0 and 1; it is passed as the
        // second format argument after the count.
        String likesText = likeCount > 1 ? "s" : "";
        likeText.setText(getResources().getString(R.string.wine_moment_likes,
                Integer.toString(likeCount), likesText));
        return likeButton;
    }

    @Override
    protected int getActivityTitleRes() {
        // Title and icon hooks for CustomFragment: this fragment supplies no title text and no
        // resources (0 and null), returns true for shouldActivityHandleTitle and false for
        // shouldTitleCenter.
        return 0;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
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
    protected String getActivityTitle() {
        return null;
    }
}
