/*
 * Shows one wine locker's details: its wines, the preferred restaurant's name, address and phone,
 * and a comment thread, with a way to send a gift. After the view is bound, handleArguments reads
 * the bundle and preferences and requests the locker's details. If the user is logged in and owns
 * lockers, each owned locker is then fetched in turn, and its wines are grouped by a composite key
 * so bottle counts can be shown against the public locker's wines. Comments are fetched in pages
 * of 50, sorted newest first, and revealed five at a time as the scroll view reaches its bottom.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.ChooseWineLockersDialog;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.ui.model.Comments;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerId;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.ui.view.WineLockerScrollView;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineLockerWinesUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit, gift and phone views. It also receives wine-row
 * and flag taps from WineLockerWinesUtils through the WineLockerPublicList callbacks.
 */
public class WineLockerPublicDetailsFragment extends CustomFragment implements View.OnClickListener, WineLockerWinesUtils.WineLockerPublicList {

    /**
     * Bundle keys read in handleArguments; callers must put values under these exact names.
     */
    public static final String WINE_PUBLIC_DETAILS = "winePublicDetails";
    public static final String MY_WINE_LOCKER_TYPE = "wineLockerType";
    public static final String IS_OWN_LOCKER = "isOwnLocker";
    public static final String MY_WINE_LOCKER_VISIBILITY = "wineLockerVisibility";
    public static final String LIST_LOCKER_ID = "listLockerID";
    public static final String HAS_WINE_LOCKERS = "hasWineLockers";

    private RoundedImageView mPhotoProfile;
    private TextView mFirstName;
    private EditText mCommentInputField;
    private LinearLayout mCommentList, mCommentContainer, mWineDetailsContainer;
    private TextView mWineName;
    private TextView mWineAmmountDetails;
    private TextView mWineStoreName;
    private TextView mWineAddressLine1;
    private TextView mWinePhone;
    private LinearLayout mWineList;
    private GetWineLockerDetailModel data;
    private WineLockerWinesUtils wineLockerPublicUtils;
    private WineLockerScrollView scrollView;
    private WineLockerListModel dataModel;
    private RestaurantDetail restaurantDetail;
    private TextView mCommentTotal;
    private LinearLayout mBtnLayout;


    /**
     * Sent under the "flag" key when navigating to the gift screen, so that screen knows the gift
     * is addressed by locker.
     */
    private static final String LOCKER_NAME_FLAG = "byLocker";

    private ChooseWineLockersDialog chooseWineLockersDialog;

    /**
     * Request code given to the choose-lockers dialog via setTargetFragment and checked again in
     * onActivityResult.
     */
    public static final int DIALOG_REQUEST_CODE = 1;

    private Comments commentsDetails;
    /**
     * Keys of tempDataMyLockerOwnerWine in the order they were first added, so the map can be
     * walked by index; both grow together in preparedTempDataMyLockerOwnerWine.
     */
    private List<String> keyList;
    /**
     * Keys of tempDataPublicWine in first-seen order; every entry is unique because a key is added
     * only when the map lacks it.
     */
    private List<String> keyListPublic;
    private List<LockerWines> dataOwnerArray;
    /**
     * Public locker wines grouped by the key venueWineID_varietalName_vintage_localCreateDate;
     * each list holds the bottles sharing that key.
     */
    private HashMap<String, List<LockerWines>> tempDataPublicWine = new HashMap<>();
    /**
     * Wines from all of the user's own lockers, grouped by the same composite key as the public
     * wines, so the two can be matched key by key.
     */
    private HashMap<String, List<LockerWines>> tempDataMyLockerOwnerWine = new HashMap<>();
    /**
     * Comment paging: offset grows by maxComment after every full page, so a thread of 120
     * comments is fetched at offsets 0, 50 and 100.
     */
    private int offset = 0;
    private int maxComment = 50;
    /**
     * Index of the next comment to reveal in setPartialCommentView; reset to 0 in onPause.
     */
    private int currentIndexComment = 0;
    private boolean hasWineLockers = false;
    private LockerId wineLockerModel;
    private SingleSignOnModel userInformation;
    /**
     * Position in wineFilteringLocker's id list of the next owned locker to fetch; the chain in
     * ownerStatus advances it once per response.
     */
    private int mPositionRequestLockerOwner = 0;
    /**
     * Set when a locker request starts and cleared when loading ends or fails; onResume only hides
     * the progress dialog while it is false.
     */
    private boolean isRequesting = false;
    private boolean isPaused = false;
    private boolean isDestroy = false;
    /**
     * Guards the scroll listener so that reaching the bottom does not trigger two reveals in a
     * row.
     */
    private boolean isShowingPartial = false;
    /**
     * True once every loaded comment has been revealed, or the user is not logged in; stops the
     * scroll listener from revealing more.
     */
    private boolean isEndOfComment = false;
    private boolean isDestroyed = false;
    /**
     * The user's own locker ids with duplicates removed, built by mapMyWineLockerId; owner wine
     * requests walk this list.
     */
    private LockerId wineFilteringLocker;
    boolean isSendGift = false;
    private boolean isLogin = false;
    private boolean isLockerOwner = false;
    /**
     * Set once the user is both logged in and a locker owner; tells the wine list UI to show
     * per-wine counts.
     */
    private boolean isAvailableWineCount = false;
    private LinearLayout mLazyLoad;
    /**
     * Whether the locker shown is among the user's own lockers, worked out in
     * setWineLockerListDataAdapter.
     */
    private boolean isMyLocker = false;
    private boolean isAvailableChooseLocker = false;
    boolean isMyOwnLocker;
    String myOwnerType;
    String lockerVisibility;

    /**
     * Tells requestLockerDetail which handler parses the response: PUBLIC for the locker on
     * screen, OWNER for each of the user's own lockers.
     */
    enum LockerType {
        OWNER,
        PUBLIC
    }

    /**
     * Number of comments revealed per batch when the list is scrolled to the bottom.
     */
    private static final int SHOW_COMMENT = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker_public_details, container, false);
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_locker_public_details_header;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Only binds views and listeners here; data loading waits for onActivityCreated, where
        // getActivity is used for preferences and services.
        super.onViewCreated(v, savedInstanceState);

        mWineDetailsContainer = v.findViewById(R.id.public_details_container);
        mWineName = v.findViewById(R.id.wine_locker_public_name);
        mWineAmmountDetails = v.findViewById(R.id.wine_locker_ammo_info);
        mWineStoreName = v.findViewById(R.id.wine_locker_store_name);
        mWineAddressLine1 = v.findViewById(R.id.wine_locker_address_line1);
        mWinePhone = v.findViewById(R.id.wine_locker_phone);
        mCommentContainer = v.findViewById(R.id.comments_container);
        mBtnLayout = v.findViewById(R.id.wine_locker_btn_layout);
        mCommentList = v.findViewById(R.id.comment_list);
        // A single helper instance draws both the wine list and the comments; callers switch its
        // target with setmParentView before each render.
        wineLockerPublicUtils = new WineLockerWinesUtils(getActivity(), mCommentList);
        wineLockerPublicUtils.setListener(this);
        mWineList = v.findViewById(R.id.wine_public_list);
        mCommentInputField = v.findViewById(R.id.comment_input_area);
        mFirstName = v.findViewById(R.id.add_comment_locker_name);
        scrollView = v.findViewById(R.id.scrollview_wine_locker);
        mLazyLoad = v.findViewById(R.id.footer_list_layout);
        mCommentTotal = v.findViewById(R.id.comment_total);
        v.findViewById(R.id.submit_action).setOnClickListener(this);
        v.findViewById(R.id.send_wine_gift_btn).setOnClickListener(this);
        mWinePhone.setOnClickListener(this);

        mPhotoProfile = v.findViewById(R.id.photo_profile);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setPhotoProfile();

        handleArguments();

        // Lazy reveal of comments as the user scrolls, in batches of SHOW_COMMENT.
        scrollView.setScrollViewListener(new WineLockerScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(WineLockerScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The last child is the scroll content, so its bottom edge is compared with the
                // visible window's bottom.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // diff is 0 only when the content bottom equals the scroll position plus the view
                // height. For example, a 2000px child in an 800px view hits 0 at scrollY 1200.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0 && !isShowingPartial && !isEndOfComment) {
                    isShowingPartial = true;
                    setPartialCommentView();
                } else {
                    if (isShowingPartial) {
                        isShowingPartial = false;
                    }
                }
            }
        });


    }

    /**
     * Loads the profile photo from a remote URL or a local file path found in preferences, or the
     * default drawable when no path is stored. It leaves the view untouched when the stored
     * profile is missing or has no name.
     */
    private void setPhotoProfile() {
        String profileSaved = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

        if (!CommonUtils.isEmptyTextOrNull(profileSaved)) {
            UserProfileModel data = CommonUtils.convertJsonToClass(profileSaved, UserProfileModel.class);
            boolean isValidData = data != null
                    && data.getUserInfo() != null
                    && data.getUserInfo().getName() != null;

            if (isValidData) {
                // The user's email is used to build the argument for looking up the saved picture
                // path.
                String profilePicPath = data.getUserInfo().getEmail();
                String imagePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.
                        getStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profilePicPath);

                if (imagePath != null) {
                    // An "http" prefix covers both http and https URLs; anything else is treated
                    // as a file path.
                    if (imagePath.startsWith("http")) {
                        //remote image url
                        PicassoUtil.getInstance().loadImage(getActivity(), mPhotoProfile, imagePath);
                    } else {
                        //local image file
                        Uri imagePathUri = Uri.fromFile(new File(imagePath));

                        mPhotoProfile.setImageURI(imagePathUri);
                    }
                } else {
                    mPhotoProfile.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_profile_default));
                }
            }
        }
    }

    private void handleArguments() {
        // Without arguments nothing is loaded and the screen stays empty.
        Bundle arguments = getArguments();
        if (arguments == null) {
            //abort
            return;
        } else {
            try {
                // A malformed restaurant preference shows the service-off dialog but does not stop
                // the rest of this method, so restaurantDetail stays null.
                restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()), RestaurantDetail.class);
            } catch (JsonSyntaxException jse) {
                Log.e("ERROR", "a json syntax exception was thrown", jse);
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "Invalid data error", "INVALID");
                CommonUtils.showServiceOffDialog(getActivity());
            }

            // Without a stored single-sign-on value, userInformation stays null and locker
            // requests go out with a null token.
            String singleSignOn = PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(getActivity());

            if (!CommonUtils.isEmptyTextOrNull(singleSignOn)) {
                userInformation = CommonUtils.convertJsonToClass(singleSignOn, SingleSignOnModel.class);
            }

            dataModel = (WineLockerListModel) arguments.getSerializable(WINE_PUBLIC_DETAILS);
            myOwnerType = arguments.getString(MY_WINE_LOCKER_TYPE);
            lockerVisibility = arguments.getString(MY_WINE_LOCKER_VISIBILITY);
            wineLockerModel = (LockerId) arguments.getSerializable(LIST_LOCKER_ID);
            hasWineLockers = arguments.getBoolean(HAS_WINE_LOCKERS);
            isMyOwnLocker = arguments.getBoolean(IS_OWN_LOCKER);

            // Only a non-empty list of the user's lockers triggers deduplication and marks the
            // user as owner. Otherwise wineFilteringLocker stays null and the owner-wine chain is
            // skipped.
            if (wineLockerModel != null && wineLockerModel.getListLockerId() != null) {
                if (!wineLockerModel.getListLockerId().isEmpty()) {
                    mapMyWineLockerId();
                    isLockerOwner = isMyOwnLocker;
                }
            }

            // if we have previous data, then dont requesting new service get data.
            if (data != null) {
                checkUserStatus();

            } else {
                if (dataModel != null) {
                    String lockerId = String.valueOf(dataModel.getLockerID());
                    progressDialog(true);
                    requestLockerDetail(lockerId, LockerType.PUBLIC);
                }
            }
        }
    }

    /**
     * Fetches one locker's details and routes the parsed result by type. Both the callback failure
     * and a thrown BaseException hide the progress dialog and clear isRequesting. UI alerts are
     * skipped after onDestroy.
     */
    private void requestLockerDetail(final String lockerId, final LockerType type) {
        isRequesting = true;
        try {
            String token = userInformation != null ? userInformation.getToken() : null;
            WineLockerService.getInstance()
                    .getLockerDetail(getActivity(), "yes", lockerId, token, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object successResponse) {
                            mappingSuccessGetLockerDetails(type, successResponse);
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            isRequesting = false;
                            if (!isDestroy) {
                                CommonUtils.setAnalyticsForUsageError("Wine Locker", "Locker service error", "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }
                    });
        } catch (BaseException e) {
            progressDialog(false);
            isRequesting = false;
            Log.e("ERROR", "a base exception was thrown", e);
            if (!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "API error", "API_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * A response that Gson cannot parse is handled like a service failure: the progress dialog
     * closes, isRequesting clears and the service-off dialog appears.
     */
    private void mappingSuccessGetLockerDetails(LockerType type, Object successResponse) {
        try {
            switch (type) {
                case PUBLIC:
                    publicStatus(successResponse);
                    break;
                case OWNER:
                    ownerStatus(successResponse);
                    break;
            }
        } catch (JsonSyntaxException jse) {
            progressDialog(false);
            isRequesting = false;
            Log.e("ERROR", "a json syntax exception was thrown", jse);
            if (!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "Locker service error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * One step of a sequential chain: this appends the current owned locker's wines and then
     * requests the next id in wineFilteringLocker. Once all ids are done, the accumulated list is
     * grouped and counted. For ids ["7","9"], locker 7's response triggers the request for 9, and
     * 9's response triggers the grouping.
     */
    private void ownerStatus(Object successResponse) {
        GetWineLockerDetailModel detailModel = CommonUtils.convertJsonToClass(successResponse.toString(), GetWineLockerDetailModel.class);
        if (dataOwnerArray == null) {
            dataOwnerArray = new ArrayList<>();
        }
        if (detailModel != null) {
            dataOwnerArray.addAll(detailModel.getLockerWines());
        }

        mPositionRequestLockerOwner++;
        if (mPositionRequestLockerOwner < wineFilteringLocker.getListLockerId().size()) {
            getLockerWineListOwner(String.valueOf(wineFilteringLocker.getListLockerId().get(mPositionRequestLockerOwner)));
        } else {
            preparedTempDataMyLockerOwnerWine(dataOwnerArray);
        }

    }

    /**
     * checkUserStatus runs before the public wines are grouped into tempDataPublicWine, and it may
     * start the owner chain or render at once.
     */
    private void publicStatus(Object successResponse) {
        data = CommonUtils.convertJsonToClass(successResponse.toString(), GetWineLockerDetailModel.class);
        checkUserStatus();
        hashMapPublicLocker(data);
        // When there is no own-locker list, loading is considered finished here. Otherwise the
        // owner chain and comment loading clear the flags later.
        if (wineLockerModel == null || wineLockerModel.getListLockerId() == null) {
            progressDialog(false);
            isRequesting = false;
        }
    }

    /**
     * Renders without owner counts; a null count map leaves the wine rows without per-wine
     * numbers.
     */
    private void setData(GetWineLockerDetailModel detailModel) {
        setWineLockerListDataAdapter(detailModel, null);
        progressDialog(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_action:
                CommonUtils.hideSoftKeyboard(getActivity());
                setSubmitComment();
                break;

            case R.id.send_wine_gift_btn:
                onShowChooseWineLockers();
                break;
            case R.id.wine_locker_phone:
                // The phone text is dialled together with the restaurant name; restaurantDetail
                // must have been loaded.
                CommonUtils.makePhoneCall(String.valueOf(mWinePhone.getText()), restaurantDetail.getName(), getActivity());
                break;
        }
    }

    /**
     * Builds a comment from the logged-in user, the current locker and the typed text.
     * userInformation and dataModel must both be non-null.
     */
    private void setSubmitComment() {
        //create model
        Comment comment = new Comment();
        comment.setCommenterUserID(userInformation.getUserID());
        comment.setLockerID(dataModel.getLockerID());
        comment.setComment(mCommentInputField.getText().toString());

        //do post
        postCommentRequest(comment);
    }

    /**
     * Posts the comment. On success the comment is added locally instead of reloading the thread,
     * and both the count and the input field are updated.
     */
    private void postCommentRequest(final Comment comment) {
        progressDialog(true);
        try {
            WineLockerService.getInstance().wineLockerPostComment(getActivity(), comment, userInformation.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successResponse) {
                    progressDialog(false);

                    if (!isDestroy) {
                        // The first name and creation date are filled in locally so the new row
                        // can be drawn without a server round trip.
                        UserProfileModel data = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                        boolean isValidData = data != null
                                && data.getUserInfo() != null
                                && data.getUserInfo().getName() != null;

                        if (isValidData) {
                            comment.setFirstName(data.getUserInfo().getName().getFirstname());
                        }
                        // Uses the same pattern sortingCommentByDate parses, so the new comment
                        // sorts correctly against the server comments.
                        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");
                        Calendar now = Calendar.getInstance();
                        comment.setCreateDate(sdf.format(now.getTime()));
                        wineLockerPublicUtils.setmParentView(mCommentList);
                        wineLockerPublicUtils.addNewComment(comment);

                        // keep the posted comment in the local comment list
                        if (commentsDetails != null && commentsDetails.getComments() != null) {
                            // Inserting at index 0 keeps the list newest first, matching the
                            // sorted order.
                            commentsDetails.getComments().add(0, comment);
                        } else {
                            List<Comment> arrayComments = new ArrayList<>();
                            arrayComments.add(comment);
                            commentsDetails = new Comments();
                            commentsDetails.setComments(arrayComments);
                        }
                        // Counts only the comments held locally; it is not a server total.
                        int commentTotal = commentsDetails.getComments().size();
                        String totalComment = getResources().getQuantityString(R.plurals.wine_locker_comment_total_plurals, commentTotal, commentTotal);
                        //update the comment counter
                        mCommentTotal.setText(totalComment);
                        mCommentInputField.setText("");
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    if (!isDestroy) {
                        CommonUtils.setAnalyticsForUsageError("Wine Locker", "Comment service error", "SERVER_ERROR");
                        // A server message is shown when the error text carries one; otherwise the
                        // generic service-off dialog appears.
                        if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(error)) {
                            showAlertDialog(error);
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }

                    }
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            if (!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "API error", "API_ERROR");
                showAlertDialog(e.getMessage());
            }
        }
    }

    /**
     * Fetches one page of up to maxComment comments at the current offset and keeps requesting
     * until a page comes back short. Then it sorts and renders the thread. data and
     * userInformation must be set before this is called.
     */
    private void requestGetComment() {
        mLazyLoad.setVisibility(View.VISIBLE);
        try {
            WineLockerService.getInstance().getComment(getActivity(), String.valueOf(maxComment), String.valueOf(offset), String.valueOf(data.getLockerID()), userInformation.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object successResponse) {
                    try {
                        JSONObject jsonObject = new JSONObject(successResponse.toString());
                        // A successful HTTP response can still carry an "error" object; it is
                        // shown as an alert or the service-off dialog and stops paging.
                        if (jsonObject.has("error")) {
                            ErrorModel error = CommonUtils.convertJsonToClass(successResponse.toString(), ErrorModel.class);
                            if (error != null
                                    && error.getError() != null
                                    && CommonUtils.hasErrorMessage(successResponse.toString())) {
                                showAlertDialog(error.getError().getMessage());
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            CommonUtils.setAnalyticsForUsageError("Wine Locker", "Comment service error", "SERVER_ERROR");
                        } else {
                            Comments getData = CommonUtils.convertJsonToClass(successResponse.toString(), Comments.class);
                            if (getData != null && getData.getComments() != null) {
                                // Later pages are appended to the list already held; the first
                                // page becomes the list itself.
                                if (commentsDetails != null && commentsDetails.getComments() != null) {
                                    if (!getData.getComments().isEmpty()) {
                                        commentsDetails.getComments().addAll(getData.getComments());
                                    }
                                } else {
                                    commentsDetails = getData;
                                }

                                // A full page of 50 means there may be more, so offset moves to
                                // the next page and the request repeats. A page of 20 ends paging
                                // and renders what has been collected.
                                if (!getData.getComments().isEmpty() && getData.getComments().size() >= maxComment || isDestroyed) {
                                    offset += maxComment;
                                    requestGetComment();
                                } else {
                                    progressDialog(false);
                                    isRequesting = false;
                                    setCommentAdapter();
                                }
                            } else {
                                // A response without a comment list still leaves an empty,
                                // non-null list, so setCommentAdapter can safely call size and
                                // isEmpty.
                                if (commentsDetails == null) {
                                    commentsDetails = new Comments();
                                    commentsDetails.setComments(new ArrayList<Comment>());
                                }
                                setCommentAdapter();
                            }
                        }
                    } catch (JSONException e) {
                        progressDialog(false);
                        isRequesting = false;
                        Log.e("ERROR", "an exception was thrown", e);
                        if (!isDestroy) {
                            CommonUtils.setAnalyticsForUsageError("Wine Locker", "Locker service error", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog(false);
                    isRequesting = false;
                    if (!isDestroy) {
                        CommonUtils.setAnalyticsForUsageError("Wine Locker", "Comment service error", "SERVER_ERROR");
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            isRequesting = false;
            if (!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "API error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Picks the rendering path after the public locker loads. For a logged-in user with owned
     * lockers, owner wines are fetched one locker at a time before counting, or counted at once if
     * already fetched. Logged-in users without owned lockers see the plain list. Logged-out users
     * get the plain list with comments and buttons hidden.
     */
    private void checkUserStatus() {
        // Login needs both the login flag and a parsable single-sign-on model in preferences.
        boolean isLoginAvailable = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        SingleSignOnModel modelSingleSignOn = CommonUtils.convertJsonToClass(PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(getActivity()), SingleSignOnModel.class);
        if (isLoginAvailable && modelSingleSignOn != null) {
            isLogin = true;
            // Owner wines already present, as after a reused view, are counted without new
            // requests.
            if (dataOwnerArray != null && !dataOwnerArray.isEmpty()) {
                countWineData();
            } else {
                if (wineFilteringLocker != null && wineFilteringLocker.getListLockerId() != null) {
                    // The position lets the chain resume where it stopped; once every id is
                    // fetched, counting proceeds directly.
                    if (mPositionRequestLockerOwner < wineFilteringLocker.getListLockerId().size()) {
                        getLockerWineListOwner(String.valueOf(wineFilteringLocker.getListLockerId().get(mPositionRequestLockerOwner)));
                    } else {
                        countWineData();
                    }
                } else {
                    setData(data);
                    mBtnLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Marking the comments as ended stops the scroll listener from revealing anything for
            // a logged-out user.
            isEndOfComment = true;
            isLogin = false;
            setData(data);
            mCommentContainer.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Comments are shown only when the user has lockers, is a Primary owner, and the locker is not
     * Private and is not one of the user's own lockers. Every other case hides the comment
     * container, buttons and list together.
     */
    private void checkHasWineLockers() {
        if (hasWineLockers) {
            if (myOwnerType != null && "Primary".equalsIgnoreCase(myOwnerType)) {
                setCommentVisibility(View.VISIBLE);

                // For a Private locker the comment views are hidden. The button row stays visible
                // from the call above unless this is the user's own locker.
                if (lockerVisibility != null && "Private".equalsIgnoreCase(lockerVisibility)) {
                    mCommentContainer.setVisibility(View.GONE);
                    mCommentList.setVisibility(View.GONE);

                    if (isMyOwnLocker) {
                        mBtnLayout.setVisibility(View.GONE);
                    }
                } else {
                    // if wine lockers available
                    if ((wineLockerModel != null &&
                            wineLockerModel.getListLockerId() != null &&
                            !wineLockerModel.getListLockerId().isEmpty())) {
                        // Compares this locker's id as a string against each of the user's locker
                        // ids, ignoring case; a match hides comments and the lazy-load footer and
                        // returns.
                        for (int j = 0; j < wineLockerModel.getListLockerId().size(); j++) {
                            // hide comments when this locker is one of my lockers
                            if (String.valueOf(dataModel.getLockerID()).equalsIgnoreCase(wineLockerModel.getListLockerId().get(j))) {
                                setCommentVisibility(View.GONE);
                                mLazyLoad.setVisibility(View.GONE);
                                return;
                            }
                        }

                        setCommentVisibility(View.VISIBLE);
                    } else {
                        setCommentVisibility(View.GONE);
                    }
                }
            } else {
                setCommentVisibility(View.GONE);
            }
        } else {
            setCommentVisibility(View.GONE);
        }
    }

    /**
     * Sets the comment container, button row and comment list together; any value other than GONE
     * shows all three.
     */
    private void setCommentVisibility(int visibilityStatus) {
        if (visibilityStatus == View.GONE) {
            mCommentContainer.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
            mCommentList.setVisibility(View.GONE);
        } else {
            mCommentContainer.setVisibility(View.VISIBLE);
            mBtnLayout.setVisibility(View.VISIBLE);
            mCommentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the gift flow addressed to this locker, passing its number, name and the restaurant.
     * It is reached from onActivityResult once the lockers dialog confirms.
     */
    protected void onSendWineGift() {
        Bundle args = new Bundle();
        String lockerNumber = String.valueOf(data.getLockerID());
        String lockerName = data.getName();
        args.putString("flag", LOCKER_NAME_FLAG);
        args.putString("lockerIdGiftee", lockerNumber);
        args.putString("gifteeName", lockerName);
        args.putSerializable("restaurantDetails", restaurantDetail);
        args.putBoolean("isFromPublic", true);
        sendNavigationData(FragmentNavigation.WINE_LOCKER_CHOOSE_GIFT, args);
    }

    /**
     * Shows the dialog listing the user's Primary lockers at this restaurant, targeted back to
     * this fragment with DIALOG_REQUEST_CODE.
     */
    private void onShowChooseWineLockers() {
        isSendGift = true;
        // The locker number is read from the field before the local variable of the same name
        // hides it; swapping these two lines would read the cached model instead.
        String strlockerNumber = String.valueOf(dataModel.getLockerID());
        WineLockerModel dataModel = CacheUtils.getWineLockerModel(getActivity());
        chooseWineLockersDialog = new ChooseWineLockersDialog();
        chooseWineLockersDialog.setDataChooseWineLockerDialog(getActivity(), filterMyWineLocker(dataModel), restaurantDetail, strlockerNumber);
        chooseWineLockersDialog.setTargetFragment(this, DIALOG_REQUEST_CODE);
        chooseWineLockersDialog.show();
    }

    /**
     * Keeps only the cached lockers at the preferred restaurant where the user is listed as a
     * Primary owner. A null or empty cache returns a model whose locker list was never set.
     */
    private WineLockerModel filterMyWineLocker(WineLockerModel dataModel) {
        String userID = String.valueOf(userInformation.getUserID());
        List<WineLockerListModel> dataLockerList = new ArrayList<>();
        WineLockerModel models = new WineLockerModel();
        if (dataModel != null && !dataModel.getLockers().isEmpty()) {

            for (WineLockerListModel dataItem : dataModel.getLockers()) {
                // Matching on the location id keeps gifts within the restaurant being shown;
                // restaurantDetail must be loaded.
                if (dataItem.getLocationID().equalsIgnoreCase(restaurantDetail.getRestaurantNumber())) {
                    List<LockerOwnersModel> lockerOwnersModels = dataItem.getLockerOwners();
                    for (int i = 0; i < lockerOwnersModels.size(); i++) {
                        String lockerType = lockerOwnersModels.get(i).getLockerOwnerType();
                        String ownerID = String.valueOf(lockerOwnersModels.get(i).getUserID());
                        if ("Primary".equalsIgnoreCase(lockerType) && ownerID.equalsIgnoreCase(userID)) {
                            dataLockerList.add(dataItem);
                        }
                    }
                }
            }
            models.setLockers(dataLockerList);
        }
        return models;
    }

    /**
     * Removes duplicate locker ids while keeping first-seen order. For example, ["7","9","7"]
     * becomes ["7","9"], and that list drives the owner requests.
     */
    private void mapMyWineLockerId() {
        wineFilteringLocker = new LockerId();
        HashMap<String, List<String>> hashMapMyLockers = new HashMap<>();
        List<String> keyListLockerId;
        List<String> arrayPublicLocker = new ArrayList<>();
        String currentKey;

        keyListLockerId = new ArrayList<>();
        for (int i = 0; i < wineLockerModel.getListLockerId().size(); i++) {
            currentKey = wineLockerModel.getListLockerId().get(i);

            if (!hashMapMyLockers.containsKey(currentKey)) {
                List<String> newList = new ArrayList<>();
                newList.add(wineLockerModel.getListLockerId().get(i));
                hashMapMyLockers.put(currentKey, newList);
                keyListLockerId.add(currentKey);
            } else {
                hashMapMyLockers.get(currentKey).add(wineLockerModel.getListLockerId().get(i));
            }
        }

        // The map and keyListLockerId always have the same size, because a key is added to both
        // only when it is new.
        for (int i = 0; i < hashMapMyLockers.size(); i++) {

            arrayPublicLocker.add(keyListLockerId.get(i));
        }
        wineFilteringLocker.setListLockerId(arrayPublicLocker);
    }

    private void getLockerWineListOwner(String lockerId) {
        requestLockerDetail(lockerId, LockerType.OWNER);
    }

    /**
     * An empty or missing wine list leaves the public map and key list untouched.
     */
    private void hashMapPublicLocker(GetWineLockerDetailModel detailModel) {
        List<LockerWines> publicLockerData = detailModel.getLockerWines();
        if (publicLockerData != null && !publicLockerData.isEmpty()) {
            preparedTempDataPublicWine(detailModel.getLockerWines());
        }
    }

    /**
     * Groups public locker wines by a composite key. Bottles of the same wine, varietal, vintage
     * and local create date share a list, for example key "12_Merlot_2015_<date>" holding three
     * bottles.
     */
    public void preparedTempDataPublicWine(List<LockerWines> data) {

        String currentKey;
        if (keyListPublic == null) {
            keyListPublic = new ArrayList<>();
        }

        for (int i = 0; i < data.size(); i++) {
            if (tempDataPublicWine != null) {
                // The create date is converted to local time before keying, so owner and public
                // wines are matched on the same converted value.
                currentKey =
                        String.valueOf(data.get(i).getVenueWineID()) + "_" +
                                data.get(i).getVarietalName() + "_" +
                                data.get(i).getVintage() + "_" +
                                CommonUtils.convertDateToLocalTime(data.get(i).getCreateDate());

                if (tempDataPublicWine.containsKey(currentKey)) {
                    tempDataPublicWine.get(currentKey).add(data.get(i));
                } else {
                    List<LockerWines> newList = new ArrayList<>();
                    newList.add(data.get(i));
                    tempDataPublicWine.put(currentKey, newList);
                    keyListPublic.add(currentKey);
                }
            }
        }
    }

    /**
     * Groups the wines gathered from every owned locker using the same key as the public wines,
     * then counts them. Repeated calls keep adding to the existing map.
     */
    public void preparedTempDataMyLockerOwnerWine(List<LockerWines> data) {

        String currentKey;

        if (keyList == null) {
            keyList = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            if (tempDataMyLockerOwnerWine != null) {
                currentKey =
                        String.valueOf(data.get(i).getVenueWineID()) + "_" +
                                data.get(i).getVarietalName() + "_" +
                                data.get(i).getVintage() + "_" +
                                CommonUtils.convertDateToLocalTime(data.get(i).getCreateDate());

                if (tempDataMyLockerOwnerWine.containsKey(currentKey)) {
                    tempDataMyLockerOwnerWine.get(currentKey).add(data.get(i));
                } else {
                    List<LockerWines> newList = new ArrayList<>();
                    newList.add(data.get(i));
                    tempDataMyLockerOwnerWine.put(currentKey, newList);
                    keyList.add(currentKey);
                }
            }
        }

        countWineData();
    }

    /**
     * Builds a map from each public wine key to the number of matching non-pending bottles across
     * the user's own lockers. For example, a key with three owned bottles, one of them "Pending",
     * maps to "2". The map is then passed to the renderer.
     */
    private void countWineData() {
        String wineKey = null;
        HashMap<String, String> wineCountPair = new HashMap<>();
        List<LockerWines> dataMyLocker = null;
        List<LockerWines> dataMyOwnerLocker = new ArrayList<>();

        HashMap<String, List<LockerWines>> tempDataMyLockerWine = new HashMap<>();
        List<String> keyListMyLocker = new ArrayList<>();
        // With no public keys, the count map stays empty but the list is still rendered.
        if (keyListPublic != null && !keyListPublic.isEmpty()) {
            for (int i = 0; i < keyListPublic.size(); i++) {
                wineKey = keyListPublic.get(i);
                // Walks the owner keys by index through keyList, which is in step with the owner
                // map; each owner group is taken once per matching public key.
                for (int j = 0; j < tempDataMyLockerOwnerWine.size(); j++) {
                    if (keyList.get(j).equalsIgnoreCase(wineKey)) {
                        if (dataMyLocker == null) {
                            dataMyLocker = new ArrayList<>();
                        }
                        dataMyLocker.addAll(tempDataMyLockerOwnerWine.get(keyList.get(j)));
                    }
                }
            }

            if (dataMyLocker != null && !dataMyLocker.isEmpty()) {
                for (int i = 0; i < dataMyLocker.size(); i++) {
                    String addStatus = dataMyLocker.get(i).getAddStatus();
                    // Bottles whose add status is "Pending", in any case, are left out of the
                    // counts.
                    if (!"Pending".equalsIgnoreCase(addStatus)) {
                        dataMyOwnerLocker.add(dataMyLocker.get(i));
                    }
                }
            }
        }

        // The kept bottles are regrouped by key, because the filtering above flattened them into
        // one list.
        if (!dataMyOwnerLocker.isEmpty()) {
            for (int i = 0; i < dataMyOwnerLocker.size(); i++) {
                wineKey = String.valueOf(dataMyOwnerLocker.get(i).getVenueWineID()) + "_" +
                        dataMyOwnerLocker.get(i).getVarietalName() + "_" +
                        dataMyOwnerLocker.get(i).getVintage() + "_" +
                        CommonUtils.convertDateToLocalTime(dataMyOwnerLocker.get(i).getCreateDate());

                if (tempDataMyLockerWine.containsKey(wineKey)) {
                    tempDataMyLockerWine.get(wineKey).add(dataMyOwnerLocker.get(i));
                } else {
                    List<LockerWines> newList = new ArrayList<>();
                    newList.add(dataMyOwnerLocker.get(i));
                    tempDataMyLockerWine.put(wineKey, newList);
                    keyListMyLocker.add(wineKey);
                }
            }

            // Counts are stored as strings, keyed the same way as the public wines, for the
            // rendering helper.
            if (tempDataMyLockerWine.size() > 0) {
                for (int i = 0; i < tempDataMyLockerWine.size(); i++) {
                    int wineOwnerCount = tempDataMyLockerWine.get(keyListMyLocker.get(i)).size();
                    wineCountPair.put(keyListMyLocker.get(i), String.valueOf(wineOwnerCount));
                }
            }
        }

        setWineLockerListDataAdapter(data, wineCountPair);
    }

    /**
     * Renders the wine list and locker header, applies comment visibility, and starts or replays
     * comment loading. restaurantDetail and detailModel must be non-null here.
     */
    private void setWineLockerListDataAdapter(GetWineLockerDetailModel detailModel, HashMap<String, String> wineCountPair) {

        if (isLogin && isLockerOwner) {
            isAvailableWineCount = true;
        }

        // mark whether this locker is one of my lockers
        if (wineFilteringLocker != null && !wineFilteringLocker.getListLockerId().isEmpty()) {
            // isMyLocker is reset on each pass and the loop breaks on a match, so it ends true
            // only when this locker's id is in the user's list.
            for (int q = 0; q < wineFilteringLocker.getListLockerId().size(); q++) {
                isMyLocker = false;
                if (wineFilteringLocker.getListLockerId().get(q).equalsIgnoreCase(String.valueOf(dataModel.getLockerID()))) {
                    isMyLocker = true;
                    break;
                }
            }
        }

        List<LockerWines> item = detailModel.getLockerWines();
        // Sorts the wines in place, newest first, by the natural order of their create-date
        // strings, before handing them to the helper.
        Collections.sort(item, new CommentComparator());
        wineLockerPublicUtils.appendDataWines(item);
        wineLockerPublicUtils.setmParentView(mWineList);
        wineLockerPublicUtils.createUIWinesPublic(true, isAvailableWineCount, wineCountPair, isMyLocker);

        mWineDetailsContainer.setVisibility(View.VISIBLE);
        mWineName.setText(detailModel.getName());
        if (isAdded()) {
            // Exactly one bottle uses the singular string; 0 or more than one uses the plural
            // form.
            if (detailModel.getWineCount() != 1) {
                mWineAmmountDetails.setText(String.format(getResources().getString(R.string.bottle_string_more_then_one), String.valueOf(detailModel.getWineCount())));
            } else {
                mWineAmmountDetails.setText(String.format(getResources().getString(R.string.bottle_string_just_one), String.valueOf(detailModel.getWineCount())));
            }
        }

        if (isAdded()) {
            mWineStoreName.setText(String.format(getResources().getString(R.string.location_name_confirmation), restaurantDetail.getName()));
        }
        // Address is shown as "line one, city, state zip".
        mWineAddressLine1.setText(restaurantDetail.getAddress().getLineOne() +
                ", " + restaurantDetail.getAddress().getCity() +
                ", " + restaurantDetail.getAddress().getState() +
                " " + restaurantDetail.getAddress().getZipCode());
        // The formatting watcher is attached before setText, so the phone number is formatted as
        // it is set.
        mWinePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mWinePhone.setText(restaurantDetail.getPhoneNumber());

        // Runs after the header is filled, so visibility decisions override the button row state
        // set earlier.
        checkHasWineLockers();

        if (isAdded()) {
            UserProfileModel dataUserInfo = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (dataUserInfo != null && dataUserInfo.getUserInfo() != null) {
                mFirstName.setText(dataUserInfo.getUserInfo().getName().getFirstname());
            }
        }
        // Comments are fetched only the first time; later renders replay the list already held.
        // The fetch is skipped for owners and for lockers whose visibility is missing or
        // "Private".
        if (commentsDetails == null) {
            progressDialog(false);


            //request comments only for non-owners of non-private lockers
            if (!isLockerOwner) {
                if (lockerVisibility != null && !"Private".equalsIgnoreCase(lockerVisibility)) {
                    requestGetComment();
                }

            }

        } else {
            setCommentAdapter();
        }
    }

    /**
     * Sorts the held comments newest first, updates the total label, and reveals the first batch.
     * commentsDetails and its list must be non-null.
     */
    private void setCommentAdapter() {
        // An empty thread hides the footer and marks the end so scrolling does nothing.
        if (commentsDetails.getComments().isEmpty()) {
            mLazyLoad.setVisibility(View.GONE);
            isEndOfComment = true;
        }
        List<Comment> commentsSorted = sortingCommentByDate(commentsDetails.getComments());
        commentsDetails.setComments(commentsSorted);

        if (!commentsDetails.getComments().isEmpty()) {
            int commentTotal = commentsDetails.getComments().size();
            if (isAdded()) {
                String totalComment = getResources().getQuantityString(R.plurals.wine_locker_comment_total_plurals, commentTotal, commentTotal);
                //update the comment counter
                mCommentTotal.setText(totalComment);
            }
        } else {
            if (isAdded()) {
                mCommentTotal.setText(String.format(getString(R.string.wine_locker_comment_total), 0));
            }
        }
        setPartialCommentView();
    }

    /**
     * Reveals up to SHOW_COMMENT comments from currentIndexComment. With 12 comments the reveals
     * cover indexes 0–4, 5–9 and then 10–11, after which the footer hides and isEndOfComment is
     * set.
     */
    private void setPartialCommentView() {
        Comments comments = new Comments();
        List<Comment> dataComment = new ArrayList<>();
        if (commentsDetails != null) {
            // Counts the comments after the current index. With 12 comments and index 10 it is 1,
            // so endTotal becomes 10 + 1 + 1 = 12.
            int remainingComment = commentsDetails.getComments().size() - currentIndexComment - 1;
            int endTotal = currentIndexComment + SHOW_COMMENT;
            if (currentIndexComment < commentsDetails.getComments().size()) {
                if (remainingComment < SHOW_COMMENT) {
                    endTotal = currentIndexComment + remainingComment + 1;
                }

                for (int i = currentIndexComment; i < endTotal; i++) {
                    dataComment.add(commentsDetails.getComments().get(i));

                }

                // Four or fewer remaining means this batch was the last one. Otherwise the index
                // advances by five for the next reveal.
                if (remainingComment <= SHOW_COMMENT - 1) {
                    mLazyLoad.setVisibility(View.GONE);
                    isEndOfComment = true;
                } else {
                    currentIndexComment = currentIndexComment + SHOW_COMMENT;
                }

            } else if (currentIndexComment >= commentsDetails.getComments().size()) {
                // Reached when the index is at or past the list end, as with an empty list at
                // index 0; the whole list is handed over, which is empty in that case.
                dataComment.addAll(commentsDetails.getComments());
            } else {
                mLazyLoad.setVisibility(View.GONE);
                isEndOfComment = true;
            }
            // Each call appends a batch to the helper and redraws into the comment list.
            comments.setComments(dataComment);
            wineLockerPublicUtils.appendDataComment(comments);
            wineLockerPublicUtils.setmParentView(mCommentList);
            wineLockerPublicUtils.createUIComment();
        }
    }

    //for sorting the comment by date
    private List<Comment> sortingCommentByDate(List<Comment> comments) {
        // Sorts in place, newest first, by parsing each create date with the same pattern used for
        // posted comments. A date that fails to parse makes the pair compare as equal.
        Collections.sort(comments, new Comparator<Comment>() {
            public int compare(Comment o1, Comment o2) {
                SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");
                Date date1;
                Date date2;
                try {
                    date1 = sdf.parse(o1.getCreateDate());
                    date2 = sdf.parse(o2.getCreateDate());
                    if (date1.getTime() > date2.getTime()) {
                        return -1;
                    } else if (date1.getTime() < date2.getTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (ParseException e) {
                    Log.e("ERROR", "a parse exception was thrown", e);
                }
                return 0;
            }
        });
        return comments;
    }

    /**
     * Turns the tapped group of bottles into a WinesModel and opens the wine details screen for
     * this locker. Bad data shows the service-off dialog instead.
     */
    @Override
    public void onWinePublicItemClick(List<LockerWines> wineListArray, int position) {
        try {
            WinesModel itemWineDetail = new WinesModel();
            CommonUtils.setFinalDataLockerWine(wineListArray, itemWineDetail);
            String lockerId = String.valueOf(dataModel.getLockerID());
            goToWineDetailList(itemWineDetail, lockerId, position);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("Wine Locker", "Invalid data error", "INVALID");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onWineFlagClick() {
        showFlagModal();
    }

    /**
     * Confirms the flag action. The positive button leaves this screen and reports RESULT_OK to
     * the target fragment, if one is set, with its request code.
     */
    private void showFlagModal() {
        String messageResource = getString(R.string.wine_locker_public_change_status_message);
        String buttonPositiveText = getString(R.string.button_text_view_wine_locker);
        String buttonNegativeText = getString(R.string.button_text_cancel);

        final CommonPopupDialog popupDialog = new CommonPopupDialog(getActivity());
        popupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        popupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                // The back stack is popped before the result is delivered to the target fragment.
                getFragmentManager().popBackStack();
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            }
        });
        popupDialog.createDialog(null, messageResource, buttonPositiveText, buttonNegativeText, true);
        popupDialog.show();
    }

    /**
     * The restaurant is passed as JSON and the tapped position is stored under the "wineCount"
     * key.
     */
    private void goToWineDetailList(WinesModel winesModel, String lockerId, int count) {
        // send data to new frag wine details
        Bundle bundle = new Bundle();
        bundle.putString("lockerId", lockerId);
        bundle.putSerializable("wineItemDetail", winesModel);
        bundle.putString("restaurantNumber", CommonUtils.convertClassToJson(restaurantDetail));
        bundle.putInt("wineCount", count);
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, bundle);
    }

    /**
     * Handles the choose-lockers dialog result; the gift flow opens only on RESULT_OK when the
     * dialog reports an available locker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the request code is checked, so chooseWineLockersDialog must already exist,
        // which holds once onShowChooseWineLockers has run.
        isAvailableChooseLocker = chooseWineLockersDialog.isAvailableLocker();
        if (requestCode == DIALOG_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && isAvailableChooseLocker) {
                onSendWineGift();
            }
        }
    }

    /**
     * isDestroy stops late service callbacks from showing dialogs or analytics errors after
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;

    }

    /**
     * Resets comment paging so the reveal starts again from the first batch.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        currentIndexComment = 0;
        isEndOfComment = false;

    }

    /**
     * After a pause, the progress dialog is hidden 200 ms later unless a locker request is still
     * running.
     */
    @Override
    public void onResume() {
        super.onResume();
        isSendGift = false;
        if (isPaused && !isRequesting) {
            isPaused = false;
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    progressDialog(false);
                }
            }, 200);
        }
    }

    /**
     * Orders locker wines newest first by comparing their create-date strings.
     */
    class CommentComparator implements Comparator<LockerWines> {
        @Override
        public int compare(LockerWines lhs, LockerWines rhs) {
            return rhs.getCreateDate().compareTo(lhs.getCreateDate());
        }
    }
}
