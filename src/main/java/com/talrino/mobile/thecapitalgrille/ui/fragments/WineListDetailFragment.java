/*
 * Shows the detail screen for one wine and lets a signed-in user add bottles of it to a wine
 * locker and read or post comments on it. Arguments are read once the activity exists: the wine
 * comes from the local wine list database or the argument bundle, related wines and food pairings
 * are queried locally, and the locker and comment service calls run only when the user is logged
 * in. The locker response decides whether the Add button and the comment section appear, and a
 * pending-bottle flag is set from it. Comments are fetched in pages of 50 until the server runs
 * out, sorted newest first, and then shown five at a time as the scroll view reaches its bottom.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineJournalOnboardingCreateMomentActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SubcategoryWineListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineFoodPairingAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.AddWineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.ui.model.Comments;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.ui.view.WineLockerScrollView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.talrino.mobile.thecapitalgrille.util.WineLockerWinesUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.WineModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;
import com.dorvavio.droid.talrino.util.SimpleDateFormatterUS;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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
 * Fragment for one wine's details. It also receives the locker chosen in DialogMyLocker and taps
 * on related wines from SubcategoryWineListAdapter.
 */
public class WineListDetailFragment extends CustomFragment implements View.OnClickListener,
        DialogMyLocker.WineLockerListener,
        SubcategoryWineListAdapter.SubCategoryWineList {
    // region Constants
    public static final String WINE_LIST_CATEGORY = "category";
    /**
     * Argument keys for the category and subcategory names, which are sent only with the add-wine
     * analytics event.
     */
    public static final String WINE_LIST_SUBCATEGORY = "subcategory";
    /**
     * Locker wine add statuses. They are compared case-insensitively with getAddStatus() and with
     * the wine's own status.
     */
    public static final String CONFIRMED = "Confirmed";
    public static final String ERROR = "ERROR";
    public static final String PENDING = "Pending";
    public static final String RESERVED = "Reserved";
    public static final String WINE_DETAILS = "Wine Details";
    /**
     * Request code passed to setTargetFragment when the locker chooser dialog is shown.
     */
    public static final int DIALOG_CHOOSE_LOCKER_ID = 1;
    /**
     * Despite the key name, the value is a JSON string that is converted into a whole
     * RestaurantDetail, not a bare number.
     */
    public static final String EXTRA_RESTAURANT_NUMBER = "restaurantNumber";
    public static final String EXTRA_WINE_ITEM_DETAIL = "wineItemDetail";
    /**
     * Integer ID of a wine row in the local database. When it is non-zero the wine is loaded from
     * there instead of from EXTRA_WINE_ITEM_DETAIL.
     */
    public static final String EXTRA_WINE_ID = "wineItemId";
    /**
     * Genome wine ID, used to match this wine against the user's loved and try wine moments. If it
     * is 0, the value from the loaded wine is used.
     */
    public static final String EXTRA_GENOME_WINE_ID = "genomeWineId";
    public static final String EXTRA_SELECTED_SUB_CATEGORY = "selectedSubCategory";
    public static final String EXTRA_LOCKER_ID = "lockerId";
    /**
     * Bottle count already in the locker. It seeds wineTotal, which the pending flag displays.
     */
    public static final String EXTRA_WINE_COUNT = "wineCount";
    public static final String A_BASE_EXCEPTION_WAS_THROWN = "a base exception was thrown";
    /**
     * Number of comments rendered per batch by setPartialCommentView, both on first load and on
     * each scroll to the bottom.
     */
    private static final int SHOW_COMMENT = 5;
    /**
     * Accessibility text for the pending flag, used when the fragment is detached and the string
     * resource cannot be read.
     */
    private static final String WINE_S_ADDED_IN_YOUR_LOCKER_ARE = "Wine's added in your locker are ";
    // endregion

    // region Variables
    private String wineId;
    /**
     * Set only in mappingData, and only when the wine has both a name and a vintage. It is then
     * concatenated into actualPage.
     */
    private String wineName;
    private String actualPage;
    /**
     * Zero means unknown, and both wine moment labels then stay hidden.
     */
    private int genomeId;
    /**
     * lockerID comes from the arguments and may be null. wineDetailId is the wine ID as text, or
     * "0" when no wine was found, and is sent when fetching comments.
     */
    private String lockerID, wineDetailId;
    /**
     * Read from preferences in onActivityCreated and again in onResume. It decides the
     * create-moment target and whether any locker or comment request is made.
     */
    boolean isLogin = false;
    private SingleSignOnModel userSingleSignOn;
    private UserProfileModel profileModel = null;
    private PicassoUtil picassoUtil;
    private WinesModel wineItemDetail;
    /**
     * Filled by setRelatedWine, at most one wine per percent pass. The adapter is built from this
     * list, so a click position indexes straight into it.
     */
    private List<WinesModel> relatedItems = new ArrayList<>();
    private List<String> foodPairingItems;
    private WineLockerWinesUtils wineLockerPublicUtils;
    private Comments commentList;
    /**
     * Page size requested from the comment service. A full page of 50 means more may remain, so
     * another page is requested.
     */
    private int maxComment = 50;
    /**
     * Index in the sorted comment list of the next comment to render. It advances by SHOW_COMMENT
     * per batch.
     */
    private int currentIndexComment = 0;

    private NestedListView mItemList, mFoodPairItemList;
    private LinearLayout mCommentList;
    /**
     * selectedWineLockerListModel is the locker the add request targets. It is set automatically
     * when only one locker is eligible, or by the chooser dialog.
     */
    private WineLockerListModel myWineLocker, selectedWineLockerListModel;
    /**
     * Lockers at this restaurant where the current user is a primary owner. It is rebuilt by each
     * owner-locker request.
     */
    private List<WineLockerListModel> wineLockerList;
    private WineLockerModel wineLockerDetail;

    private LinearLayout mLazyLoad;
    private LinearLayout mAddBtn, mWineLockerBtn, mSendRequestBtn;
    private LinearLayout mPairsWellSection;
    private LinearLayout mOtherWinesSection;
    private LinearLayout mBottleCountSection;
    private LinearLayout mCreateWineMomentButton;
    private LinearLayout loveItLabel;
    private LinearLayout tryItLabel;

    private LinearLayout mAddCommentSection, mCommentSection;
    private EditText mAddComment;
    private TextView mCommentCount, mAddCommentName, mWineDetail, mBottleCount,
            mBottleCountLabel, mWineName, mOrigin, mLocation, mVintageYear, mVarietalName,
            mBottleSize, mPrice, mVarietal, mLockerNameLabel, mPendingWine;
    private ImageView mWineImage, mWineFlavorImage, mcheckLockerImage;
    private WineLockerScrollView mScrollView;
    private RoundedImageView mProfileImage;
    private String subCategoryName = "";
    /**
     * Server offset for comment paging. It grows by maxComment for each full page received.
     */
    private int offset = 0;
    private TextSwitcher mPendingFlag;
    /**
     * Grows by the count passed to setFlagWineLocker. The flag itself shows wineTotal, not this
     * value.
     */
    private int mPendingCount = 0;
    /**
     * Makes the bottom-of-scroll trigger load one batch per arrival: it is set when a batch loads
     * and cleared on the next scroll event.
     */
    private boolean isShowingPartial = false;
    /**
     * Set once every comment has been rendered, or when there are none. Later scrolls to the
     * bottom then load nothing.
     */
    private boolean isEndOfComment = false;
    /**
     * Set in onDestroy. Service callbacks check it before touching views or requesting further
     * comment pages.
     */
    private boolean isDestroyed = false;
    private RestaurantDetail restaurantDetail;
    private View mCommentSeparator;
    /**
     * Mirrors the comment section's visibility. The scroll listener only loads comments while it
     * is true.
     */
    private boolean isShowComment = false;
    /**
     * Bottles of this wine counted in the locker: starts from EXTRA_WINE_COUNT and grows by each
     * successful add request.
     */
    int wineTotal = 0;
    private String restaurantNumber;
    private String categoryName = "";
    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_wine_details, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Records in preferences that the wine detail screen was opened. Nothing in this class
        // reads the flag back.
        PreferenceManager.IS_FROM_WINE_DETAILS.setBooleanValue(getActivity(), true);
        // Setting layout references
        mScrollView = (WineLockerScrollView) rootView.findViewById(R.id.wine_details_scroll_view);
        mPendingFlag = (TextSwitcher) rootView.findViewById(R.id.pending_notification_count);
        // The pending flag opens a dialog that explains the bottle count and offers a link to the
        // locker screen.
        mPendingFlag.setOnClickListener(this);
        mPendingWine = (TextView) rootView.findViewById(R.id.total_pending_wine);
        mWineImage = (ImageView) rootView.findViewById(R.id.lock_image);
        mWineFlavorImage = (ImageView) rootView.findViewById(R.id.wine_icon);
        mcheckLockerImage = rootView.findViewById(R.id.checklist_locker);
        mWineName = (TextView) rootView.findViewById(R.id.wine_name);
        mProfileImage = (RoundedImageView) rootView.findViewById(R.id.photo_profile);
        mVarietal = (TextView) rootView.findViewById(R.id.wine_details_line_one);
        mOrigin = (TextView) rootView.findViewById(R.id.wine_details_line_two);
        mLocation = (TextView) rootView.findViewById(R.id.country);
        mVintageYear = (TextView) rootView.findViewById(R.id.vintage_year);
        mVarietalName = (TextView) rootView.findViewById(R.id.varietal);
        mBottleSize = (TextView) rootView.findViewById(R.id.bottle_size);
        mPrice = (TextView) rootView.findViewById(R.id.price);
        tryItLabel = (LinearLayout) rootView.findViewById(R.id.tryItLabel);
        loveItLabel = (LinearLayout) rootView.findViewById(R.id.loveItLabel);
        mWineDetail = (TextView) rootView.findViewById(R.id.wine_desc);
        mBottleCount = (TextView) rootView.findViewById(R.id.bottleCount);
        mBottleCountLabel = (TextView) rootView.findViewById(R.id.bottleCountLabel);
        mItemList = (NestedListView) rootView.findViewById(R.id.list_wine);
        mFoodPairItemList = (NestedListView) rootView.findViewById(R.id.food_pair_listview);
        mCommentList = (LinearLayout) rootView.findViewById(R.id.comment_list);
        mAddCommentName = (TextView) rootView.findViewById(R.id.nickName);
        mAddComment = (EditText) rootView.findViewById(R.id.comment_form);
        mCommentCount = (TextView) rootView.findViewById(R.id.commentCount);
        TextView activityPostBtn = (TextView) rootView.findViewById(R.id.postBtn);
        activityPostBtn.setOnClickListener(this);
        // Loading assets
        picassoUtil = PicassoUtil.getInstance();
        mPairsWellSection = (LinearLayout) rootView.findViewById(R.id.pair_well_layout);
        mOtherWinesSection = (LinearLayout) rootView.findViewById(R.id.other_wines_layout);
        mBottleCountSection = (LinearLayout) rootView.findViewById(R.id.bootleCountSection);
        mAddCommentSection = (LinearLayout) rootView.findViewById(R.id.addCommentSection);
        mCommentSection = (LinearLayout) rootView.findViewById(R.id.commentSection);
        mCommentSeparator = rootView.findViewById(R.id.commentSeparator);
        mAddBtn = (LinearLayout) rootView.findViewById(R.id.addBtn);
        mCreateWineMomentButton = (LinearLayout) rootView.findViewById(R.id.create_wine_moment_button);
        mAddBtn.setOnClickListener(this);
        mCreateWineMomentButton.setOnClickListener(this);
        mWineLockerBtn = (LinearLayout) rootView.findViewById(R.id.wineLockerBtn);
        mWineLockerBtn.setOnClickListener(this);
        // The send button gets no click listener here. It is attached only once a locker is
        // chosen, either automatically in checkLockerInCurrentLocation or through
        // onLockerSelected, so earlier taps do nothing.
        mSendRequestBtn = (LinearLayout) rootView.findViewById(R.id.sendRequestBtn);
        ImageView activityIncreaseBtn = (ImageView) rootView.findViewById(R.id.increaseBtn);
        activityIncreaseBtn.setOnClickListener(this);
        ImageView activityDecreaseBtn = (ImageView) rootView.findViewById(R.id.decreaseBtn);
        activityDecreaseBtn.setOnClickListener(this);
        mLockerNameLabel = (TextView) rootView.findViewById(R.id.lockerNameLabel);
        mLazyLoad = (LinearLayout) rootView.findViewById(R.id.footer_list_layout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper renders comment rows into mCommentList. setPartialCommentView re-binds the
        // parent before each append.
        wineLockerPublicUtils = new WineLockerWinesUtils(getActivity(), mCommentList);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        // Clears a stale send-request guard left from an earlier visit, so the first tap on send
        // is not ignored.
        PreferenceManager.IS_CLICKED.setBooleanValue(getActivity(), false);
        if (!isLogin)
            mAddBtn.setVisibility(View.GONE);
        // lockerID is assigned later, in setArgumentDetails. On first creation it is still null
        // here, so comments start hidden until the locker response decides otherwise.
        if (!isLogin || CommonUtils.isEmptyTextOrNull(lockerID))
            setShowComment(false);
        // set listener for scrollview
        mScrollView.setScrollViewListener(new WineLockerScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(WineLockerScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The scroll view's last child holds the content. Its bottom minus the visible
                // height and the scroll offset is the distance left to scroll: for a 3000 px
                // child, a 1000 px view and scrollY 2000, diff is 0.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                // if diff is zero, then the bottom has been reached
                if (diff == 0 && !isShowingPartial && !isEndOfComment && isShowComment) {
                    isShowingPartial = true;
                    setPartialCommentView();
                } else if (isShowingPartial) {
                    isShowingPartial = false;
                }
            }
        });

        // Must run after the listener is set and after isLogin is read, because it may start the
        // locker and comment requests that depend on both.
        setArgumentDetails();
        // Runs after setArgumentDetails so genomeId is already filled from the arguments or from
        // the loaded wine.
        initiliazeLovedAndTryIdList();
    }

    /**
     * Collects the genome IDs of the user's wine moments labelled "loved" or "try" from the cached
     * profile JSON. A missing profile, user info or moment list gives empty lists, which hide both
     * labels.
     */
    private void initiliazeLovedAndTryIdList() {
        List<Integer> tryIdList = new ArrayList<>();
        List<Integer> lovedIdList = new ArrayList<>();
        UserProfileModel userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (userProfile != null && userProfile.getUserInfo() != null &&
                userProfile.getUserInfo().getMyWineMoments() != null) {
            List<MyWineMomentModel> wineMomentList = userProfile.getUserInfo().getMyWineMoments();
            for (MyWineMomentModel wineMomentModel : wineMomentList) {
                String label = wineMomentModel.getLabel();
                WineModel wine = wineMomentModel.getWine();
                if ("loved".equalsIgnoreCase(label)) {
                    lovedIdList.add(wine.getId());
                }
                if ("try".equalsIgnoreCase(label)) {
                    tryIdList.add(wine.getId());
                }
            }
        }
        setLovedOrTryWineLabel(tryIdList, lovedIdList);
    }

    /**
     * Hides both labels, then shows "try" if genomeId is in the try list. A match in the loved
     * list shows "love" and hides "try" again, so a wine present in both lists shows only the
     * loved label.
     */
    private void setLovedOrTryWineLabel(List<Integer> tryIdList, List<Integer> lovedIdList) {
        tryItLabel.setVisibility(View.GONE);
        loveItLabel.setVisibility(View.GONE);
        if (tryIdList.size() > 0 && genomeId != 0) {
            for (Integer tryId : tryIdList) {
                // The Integer is unboxed and compared with the int genomeId by value.
                if (tryId == genomeId) {
                    tryItLabel.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        if (lovedIdList.size() > 0 && genomeId != 0) {
            for (Integer id : lovedIdList) {
                if (id == genomeId) {
                    loveItLabel.setVisibility(View.VISIBLE);
                    tryItLabel.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Reads the arguments, loads the wine, and starts the signed-in requests. It then fills
     * related wines, food pairings and the detail fields. Without arguments nothing is shown and
     * no request is made.
     */
    private void setArgumentDetails() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A local variable that shadows the String field wineId. The field is set further down
        // from the loaded wine.
        int wineId = bundle.getInt(EXTRA_WINE_ID, 0);
        genomeId = bundle.getInt(EXTRA_GENOME_WINE_ID, 0);
        wineTotal = bundle.getInt(EXTRA_WINE_COUNT, 0);
        categoryName = bundle.getString(WINE_LIST_CATEGORY, "");
        subCategoryName = bundle.getString(WINE_LIST_SUBCATEGORY, "");
        restaurantDetail = CommonUtils.convertJsonToClass(bundle.getString(EXTRA_RESTAURANT_NUMBER), RestaurantDetail.class);
        if (wineId != 0) {
            // The database lookup uses restaurantDetail, so a non-zero wine ID has to come with a
            // restaurant JSON argument.
            wineItemDetail = WineListDBSource.getInstance(getActivity()).getWine(Integer.toString(wineId), restaurantDetail.getRestaurantNumber());

        } else {
            wineItemDetail = (WinesModel) bundle.getSerializable(EXTRA_WINE_ITEM_DETAIL);
        }
        if (genomeId == 0 && wineItemDetail != null) {
            genomeId = wineItemDetail.getGenomeWineID();
        }
        if (restaurantDetail != null) {
            restaurantNumber = restaurantDetail.getRestaurantNumber();
        }
        lockerID = bundle.getString(EXTRA_LOCKER_ID);
        // Falls back to "0" when neither the database nor the bundle produced a wine. That value
        // is then used when fetching comments.
        wineDetailId = (wineItemDetail != null ? String.valueOf(wineItemDetail.getWineID()) : "0");
        if (isLogin) {
            // Checking LOGGED IN USER PARAMETERS
            userSingleSignOn = CommonUtils.getUserSingleSignOn(getActivity());
            profileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (userSingleSignOn != null) {
                // Comments belong to a specific locker wine, so the name, photo and comment fetch
                // happen only when a locker ID was passed in.
                if (!CommonUtils.isEmptyTextOrNull(lockerID)) {
                    if (profileModel != null && profileModel.getUserInfo() != null) {
                        if (profileModel.getUserInfo().getName() != null
                                && !CommonUtils.isEmptyTextOrNull((profileModel.getUserInfo().getName().getFirstname()))) {
                            mAddCommentName.setText(profileModel.getUserInfo().getName().getFirstname());
                        }
                    }
                    setPhotoProfile();
                    requestGetComment(wineDetailId);
                }
                // Getting user wine locker
                requestWineLockerForOwner();
            } else {
                setShowComment(false);
            }
        }

        if (wineItemDetail != null) {
            this.wineId = String.valueOf(wineItemDetail.getWineID());
            String varietal;
            String vintage;
            String winePrice;
            String subRegionName;
            String regionName;
            varietal = wineItemDetail.getVarietalName();
            vintage = wineItemDetail.getVintage();
            regionName = wineItemDetail.getRegionName();
            subRegionName = wineItemDetail.getSubregionName();
            // The price is truncated to whole units before the related-wine queries: a bottle
            // price of 89.99 becomes "89" and then the int 89.
            winePrice = (int) wineItemDetail.getBottlePrice() + "";
            // Without a restaurant number there is no local list to search, so related wines and
            // food pairings stay empty and their sections stay hidden.
            if (restaurantNumber == null || restaurantNumber.isEmpty()) {
            } else {
                // Only the array's length is used. It makes two lookups, with percentIndex 0 and
                // 1, and each can add at most one related wine.
                String[] percentArray = new String[]{"30%", "50%"};
                for (int i = 0; i < percentArray.length; i++) {
                    setRelatedWine(vintage, varietal, regionName, subRegionName, Integer.parseInt(winePrice), i);
                }
                foodPairingItems = WineListDBSource.getInstance(getActivity())
                        .getWineListFoodPairing(restaurantNumber, this.wineId);
            }
            if (wineItemDetail != null) {
                mappingData(wineItemDetail);
            }
            // Adapter for the related wines. It is attached, and the section made visible, only
            // when at least one related wine was found.
            SubcategoryWineListAdapter subcategoryAdapter = new SubcategoryWineListAdapter(getActivity(), false);
            if (relatedItems != null && !relatedItems.isEmpty()) {
                mOtherWinesSection.setVisibility(View.VISIBLE);
                subcategoryAdapter.appendData(relatedItems, true);
                mItemList.setAdapter(subcategoryAdapter);
                subcategoryAdapter.setListener(this);
            }
            WineFoodPairingAdapter pairingAdapter = new WineFoodPairingAdapter(getActivity());
            if (foodPairingItems != null && !foodPairingItems.isEmpty()) {
                mPairsWellSection.setVisibility(View.VISIBLE);
                pairingAdapter.appendData(foodPairingItems, true);
                mFoodPairItemList.setAdapter(pairingAdapter);
            }
        }
        // Built after mappingData has had the chance to set wineName.
        actualPage = wineName + WINE_DETAILS;
    }


    /**
     * Looks up a related wine and adds it to the related items. Numeric vintages
     * are tried for the given year and the two following ones.
     */
    private void setRelatedWine(String vintage, String varietal, String regionName, String subRegionName,
                                int winePrice, int percentIndex) {
        // Only all-digit vintages are stepped forward. "NV", "MV", empty values and anything else
        // non-numeric are queried once as given.
        if (!CommonUtils.isEmptyTextOrNull(vintage)
                && !vintage.equalsIgnoreCase("NV")
                && !vintage.equalsIgnoreCase("MV")
                && vintage.matches("[0-9]+")) {
            // Tries the wine's vintage and the next two years and keeps the first match with a
            // positive price. For vintage 2015 it queries 2015, then 2016, then 2017, and stops at
            // the first hit.
            for (int i = 0; i < 3; i++) {
                int vintageValue = Integer.parseInt(vintage.trim()) + i;
                WinesModel relatedWine = WineListDBSource.getInstance(getActivity()).getRelatedWineCategory(wineId, varietal, Integer.toString(vintageValue),
                        regionName, subRegionName, winePrice, restaurantNumber, percentIndex);
                if (relatedWine != null && relatedWine.getBottlePrice() > 0) {
                    relatedItems.add(relatedWine);
                    break;
                }
            }
        } else {
            WinesModel relatedWine = WineListDBSource.getInstance(getActivity()).getRelatedWineCategory(wineId, varietal, vintage,
                    regionName, subRegionName, winePrice, restaurantNumber, percentIndex);
            // A related wine with a zero or negative bottle price is never added, in either
            // branch.
            if (relatedWine != null && relatedWine.getBottlePrice() > 0) {
                relatedItems.add(relatedWine);
            }
        }
    }

    /**
     * The saved photo path is stored in preferences under a key made of the preference name, a
     * slash and the user's email. A path starting with "http" is loaded remotely, and any other
     * path is treated as a local file.
     */
    private void setPhotoProfile() {
        String path = null;
        if (profileModel != null && profileModel.getUserInfo() != null)
            path = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profileModel.getUserInfo().getEmail());
        if (path != null) {
            if (path.startsWith("http")) {
                PicassoUtil.getInstance().loadImage(getActivity(), mProfileImage, path);
            } else {
                Uri uri = Uri.fromFile(new File(path));
                mProfileImage.setImageURI(uri);
            }
        } else if (isAdded())
            mProfileImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_profile_default));
    }

    /**
     * This method is responsible for requesting get wine locker data.
     */
    private void requestWineLockerForOwner() {
        try {
            // With no restaurant number the request is skipped, the locker list stays null, and
            // the Add button stays as set earlier.
            if (restaurantNumber != null) {
                progressDialog(true);
                wineLockerList = new ArrayList<>();
                try {
                    WineLockerService.getInstance().wineLockerForOwner(getActivity(),
                            String.valueOf(userSingleSignOn.getUserID()),
                            "&populateWines=yes",
                            String.valueOf(userSingleSignOn.getToken()),
                            new ServiceCallBack.ServiceListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    // The response may arrive after the user has left the screen.
                                    // The spinner is still dismissed, but no views are updated.
                                    if (isDestroyed || !isAdded()) {
                                        progressDialog(false);
                                        return;
                                    }
                                    // The user ID is re-read from stored preferences at response
                                    // time. A missing sign-on gives 0, which matches no owner.
                                    SingleSignOnModel singleSignOn = CommonUtils.convertJsonToClass(PreferenceManager.USER_SINGLE_SIGN_ON.getStringValue(getActivity()), SingleSignOnModel.class);
                                    int userId = singleSignOn != null ? singleSignOn.getUserID() : 0;
                                    WineLockerModel wineLockerDetails = CommonUtils.convertJsonToClass(obj.toString(), WineLockerModel.class);
                                    // each locker id is processed only once
                                    List<String> lockerIDList = new ArrayList<>();
                                    if (wineLockerDetails != null) {
                                        for (int x = 0; x < wineLockerDetails.getLockers().size(); x++) {
                                            if (!lockerIDList.contains(Integer.toString(wineLockerDetails.getLockers()
                                                    .get(x).getLockerID()))) {
                                                lockerIDList.add(Integer.toString(wineLockerDetails.getLockers().get(x).getLockerID()));
                                                // Only lockers at this restaurant, matched
                                                // case-insensitively by location ID, can be
                                                // eligible. Among those, a locker is kept when one
                                                // of its owners is of type "primary" and has the
                                                // current user's ID.
                                                if (wineLockerDetails.getLockers().get(x).getLocationID()
                                                        .equalsIgnoreCase(restaurantNumber)) {
                                                    for (int z = 0; z < wineLockerDetails.getLockers().get(x).getLockerOwners().size(); z++) {
                                                        if ("primary"
                                                                .equalsIgnoreCase(wineLockerDetails.getLockers().get(x).getLockerOwners().get(z).getLockerOwnerType()) &&
                                                                wineLockerDetails.getLockers()
                                                                        .get(x).getLockerOwners().get(z).getUserID() == userId) {
                                                            wineLockerList.add(wineLockerDetails.getLockers().get(x));
                                                        }
                                                    }
                                                }
                                                // Every distinct locker in the response is checked
                                                // for this wine, not only lockers at this
                                                // restaurant. The status looked for is PENDING when
                                                // the wine itself is pending, and CONFIRMED
                                                // otherwise.
                                                if (wineItemDetail.getStatus() != null &&
                                                        PENDING.equalsIgnoreCase(wineItemDetail.getStatus())) {
                                                    filterWineLockerbyStatus(wineLockerDetails, x,
                                                            PENDING);
                                                } else {
                                                    filterWineLockerbyStatus(wineLockerDetails, x,
                                                            CONFIRMED);
                                                }
                                            }
                                        }
                                        // The Add button appears only when the user is a primary
                                        // owner of at least one locker here.
                                        if (!wineLockerList.isEmpty())
                                            mAddBtn.setVisibility(View.VISIBLE);
                                        // Decides from the lockers just collected whether comments
                                        // can be shown.
                                        checkVisibilityLockerInCurrentLocation();
                                    } else {
                                        // A response that does not parse as a locker model is
                                        // treated like a service outage.
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                    progressDialog(false);
                                }

                                @Override
                                public void onFailure(String message) {
                                    progressDialog(false);
                                    if (!isDestroyed && isAdded()) {
                                        CommonUtils.showServiceOffDialog(getActivity());
                                        FragmentManager fragmentManager = getFragmentManager();
                                        if (fragmentManager != null) {
                                            // A failed locker request shows the service-off dialog
                                            // and also leaves the screen by popping the back
                                            // stack.
                                            fragmentManager.popBackStack();
                                        }
                                    }
                                }
                            });
                } catch (BaseException e) {
                    Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
                    progressDialog(false);
                    CommonUtils.showServiceOffDialog(getActivity());
                    getFragmentManager().popBackStack();
                }
            }
        } catch (JsonSyntaxException e) {
            // Unlike the service failure paths, a JSON syntax error only shows the dialog and
            // leaves the screen open.
            Log.e(ERROR, "a json syntax exception was thrown", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * when wine in the locker is filter by confirmed or pending.
     *
     * @param wineLockerDetails {@link WineLockerModel}
     * @param i                 index
     * @param state             String
     */
    private void filterWineLockerbyStatus(WineLockerModel wineLockerDetails, int i, String state) {
        // Acts only on the locker whose ID matches the locker ID from the arguments. For each of
        // its wines with this wine's venue ID and the given add status, the pending flag is raised
        // by one.
        if (Integer.toString(wineLockerDetails.getLockers().get(i).getLockerID())
                .equalsIgnoreCase(lockerID)) {
            for (int k = 0; k < wineLockerDetails.getLockers().get(i).getLockerWines().size(); k++) {
                if (wineLockerDetails.getLockers().get(i).getLockerWines().get(k).getVenueWineID()
                        == wineItemDetail.getWineID()
                        && wineLockerDetails.getLockers().get(i).getLockerWines().get(k).getAddStatus().equalsIgnoreCase(state)) {
                    setFlagWineLocker(1, state);
                }
            }
        }
    }

    /**
     * Copies the wine's fields into the views. Each field is set only when its source values are
     * present, so missing values keep whatever the layout shows by default.
     */
    private void mappingData(WinesModel model) {
        if (model.getImageUrl() != null && !model.getImageUrl().isEmpty()) {
            picassoUtil.loadImage(getActivity(), mWineImage, model.getImageUrl());
        }
        // The name and vintage are shown only as a pair. wineName stays unset if either one is
        // missing.
        if (model.getName() != null && !model.getName().isEmpty()
                && model.getVintage() != null && !model.getVintage().isEmpty()) {
            wineName = model.getName();
            mWineName.setText(wineName);
            mVintageYear.setText(model.getVintage());
        }
        if (model.getVarietalName() != null && !model.getVarietalName().isEmpty()) {
            mVarietal.setText(model.getVarietalName());
            mVarietalName.setText(model.getVarietalName());
        }
        if (model.getSubregionName() != null && !model.getSubregionName().isEmpty()
                && model.getRegionName() != null && !model.getRegionName().isEmpty()) {
            // The origin line needs both names, for example "Napa Valley, California". If either
            // is missing, the line is not filled.
            String location = model.getSubregionName() + ", " + model.getRegionName();
            mOrigin.setText(location);
        }
        if (model.getCountryName() != null && !model.getCountryName().isEmpty()) {
            mLocation.setText(model.getCountryName());
        }
        // Any flavor name that does not contain "Red" switches the icon to the gold varietal
        // image. Red wines keep the layout's icon.
        if (model.getFlavorName() != null && !model.getFlavorName().isEmpty()
                && !model.getFlavorName().contains("Red")) {
            mWineFlavorImage.setImageResource(R.drawable.varietal_gold);
        }

        // String.valueOf of a number is never null or empty, so the size is always set, for
        // example "750ml".
        String bottleSize = String.valueOf(model.getBottleSize());
        if (bottleSize != null && !bottleSize.isEmpty()) {
            mBottleSize.setText(String.format("%sml", bottleSize));
        }

        String price = String.valueOf(model.getBottlePrice());
        // String.valueOf of a zero double is "0.0", so a zero price leaves the price view unset.
        // Otherwise "##.##" drops trailing zeros and keeps at most two decimals: 125.0 shows "125"
        // and 125.5 shows "125.5".
        if (price != null && !price.isEmpty() && !"0.0".equalsIgnoreCase(price)) {
            DecimalFormat formatter = new DecimalFormat("##.##");
            price = formatter.format(model.getBottlePrice());
            mPrice.setText(price);
        }
        if (model.getTastingNotes() != null && !model.getTastingNotes().isEmpty()) {
            mWineDetail.setText(model.getTastingNotes());
        }
    }

    /**
     * This method is responsible for setting comments view's in layout.
     */
    private void setCommentView() {
        // Called once all comment pages are merged. It sorts the list newest first in place, sets
        // the count text, and renders the first batch.
        if (commentList != null && !commentList.getComments().isEmpty()) {
            List<Comment> sortComment = sortingCommentByDate(commentList.getComments());
            commentList.setComments(sortComment);
            int commentCount = commentList.getComments().size();
            // The plural resource picks its wording from the count, and the count is also passed
            // as the format argument.
            String totalComment = isAdded() ? getResources().getQuantityString(R.plurals.wine_locker_comment_total_plurals,
                    commentCount, commentCount) : "";
            mCommentCount.setText(totalComment);
        } else {
            if (isAdded())
                mCommentCount.setText(String.format(getString(R.string.wine_locker_comment_total), 0));
        }
        // Null and empty lists both end paging at once, so scrolling never tries to render more.
        if (commentList != null && commentList.getComments().isEmpty()) {
            mLazyLoad.setVisibility(View.GONE);
            isEndOfComment = true;
        } else if (commentList == null) {
            mLazyLoad.setVisibility(View.GONE);
            isEndOfComment = true;
        }

        // Renders the first five comments. Later batches come from the scroll listener.
        setPartialCommentView();
    }

    /**
     * This method is responsible for setting comments data.
     */
    private void setPartialCommentView() {
        // Renders the next batch of at most five comments, starting at currentIndexComment. With
        // 12 comments, the first call shows 0 to 4 and moves the index to 5, the second shows 5 to
        // 9 and moves it to 10, and the third shows 10 and 11 and marks the end.
        if (commentList != null && !commentList.getComments().isEmpty()) {
            Comments updateCommentView = new Comments();
            List<Comment> commentTempList = new ArrayList<>();
            int commentTotal = commentList.getComments().size();
            // The number of comments left after the one at the current index. Adding 1 gives how
            // many remain to render.
            int positionEnd = commentTotal - currentIndexComment - 1;
            if (currentIndexComment < commentList.getComments().size()) {
                int n = currentIndexComment + SHOW_COMMENT;
                // Fewer than five left: the loop is shortened to exactly the remaining ones, so it
                // never reads past the end of the list.
                if (positionEnd < SHOW_COMMENT) {
                    n = currentIndexComment + positionEnd + 1;
                }
                for (int i = currentIndexComment; i < n; i++) {
                    commentTempList.add(commentList.getComments().get(i));
                }
                // More than five remained before this batch, so more exist after it and the index
                // moves on. Otherwise this batch was the last, and the footer loader is hidden.
                if (positionEnd > 4) {
                    currentIndexComment = currentIndexComment + SHOW_COMMENT;
                } else {
                    mLazyLoad.setVisibility(View.GONE);
                    isEndOfComment = true;
                }
            } else {
                if (currentIndexComment >= commentList.getComments().size()) {
                    commentTempList.addAll(this.commentList.getComments());
                } else {
                    mLazyLoad.setVisibility(View.GONE);
                    isEndOfComment = true;
                }
            }

            updateCommentView.setComments(commentTempList);
            // The helper gets only the new batch and appends rows for it below those already
            // created.
            wineLockerPublicUtils.setmParentView(mCommentList);
            wineLockerPublicUtils.appendDataComment(updateCommentView);
            wineLockerPublicUtils.createUIComment();
        }
    }

    /**
     * This method is responsible for getting sorted data for comments based on date.
     *
     * @param commentList {@link List<Comment>}
     */
    private List<Comment> sortingCommentByDate(List<Comment> commentList) {
        // Sorts the given list in place, newest first. Dates use the pattern the post code also
        // writes. If either date fails to parse, the pair compares as equal, so unparsable
        // comments keep no defined place.
        Collections.sort(commentList, new Comparator<Comment>() {
            @Override
            public int compare(Comment commentOne, Comment commentTwo) {
                SimpleDateFormatterUS sdf = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    Date d1 = sdf.parse(commentOne.getCreateDate());
                    Date d2 = sdf.parse(commentTwo.getCreateDate());
                    if (d1.getTime() > d2.getTime())
                        return -1;
                    else if (d1.getTime() < d2.getTime())
                        return 1;
                    else
                        return 0;
                } catch (ParseException e) {
                    Log.e(ERROR, "a parse exception was thrown", e);
                }
                return 0;
            }
        });
        return commentList;
    }

    /**
     * This method is responsible for posting comment data.
     */
    private void setSubmitComment() {
        // Builds the comment from the input text, the signed-in user's ID, and the locker and wine
        // IDs. Integer.parseInt requires lockerID to be numeric; the post button sits in the
        // comment section, which is shown only when a locker ID is present.
        final Comment comment = new Comment();
        comment.setComment(String.valueOf(mAddComment.getText()));
        if (userSingleSignOn != null) {
            comment.setCommenterUserID(userSingleSignOn.getUserID());
        }
        comment.setLockerID(Integer.parseInt(lockerID));
        comment.setLockerWineID(Integer.valueOf(wineId));
        postCommentRequest(comment);
    }

    /**
     * This method is responsible for posting comment data.
     *
     * @param comment {@link Comment}
     */
    private void postCommentRequest(final Comment comment) {
        progressDialog(true);
        try {
            WineLockerService.getInstance().wineLockerPostComment(this.getActivity(), comment,
                    userSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            progressDialog(false);
                            // The server response is not read. The posted comment is completed
                            // locally with the user's first name and the current time, in the same
                            // date pattern the sort uses, and then shown.
                            if (profileModel != null && profileModel.getUserInfo() != null) {
                                if (profileModel.getUserInfo().getName() != null) {
                                    comment.setFirstName(profileModel.getUserInfo().getName().getFirstname());
                                }
                            }
                            SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");
                            Calendar calendar = Calendar.getInstance();
                            comment.setCreateDate(dateFormatterUS.format(calendar.getTime()));
                            wineLockerPublicUtils.addNewComment(comment);
                            if (commentList == null || commentList.getComments() == null) {
                                List<Comment> comments = new ArrayList<>();
                                comments.add(comment);
                                commentList = new Comments();
                                commentList.setComments(comments);
                            } else {
                                // Inserted at the front to keep the list's newest-first order. The
                                // count text then reflects the added comment.
                                commentList.getComments().add(0, comment);
                            }
                            int commentCount = commentList.getComments().size();
                            String totalComment = isAdded() ? getResources().getQuantityString(R.plurals.wine_locker_comment_total_plurals,
                                    commentCount, commentCount) : "";
                            mCommentCount.setText(totalComment);
                            // The input is cleared only on success, so after a failure the user
                            // can retry with the same text.
                            mAddComment.setText("");
                        }

                        @Override
                        public void onFailure(String error) {
                            progressDialog(false);
                            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Service error", "SERVER_ERROR");
                            showAlertDialog(error);
                        }
                    });
        } catch (BaseException e) {
            Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "API error", "API_ERROR");
            showAlertDialog(e.getMessage());
        }
    }

    /**
     * This method is responsible for requesting get comments data.
     *
     * @param wineDetailId {@link String} for wine details id.
     */
    private void requestGetComment(final String wineDetailId) {
        // Fetches one page of comments for the wine and calls itself with the next offset while
        // each page comes back full. For 120 comments it requests offsets 0, 50 and 100, then
        // renders.
        try {
            progressDialog(true);
            WineLockerService.getInstance().getCommentWine(WineListDetailFragment.this.getActivity(), String.valueOf(maxComment),
                    String.valueOf(offset), wineDetailId, userSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object obj) {
                    progressDialog(false);
                    try {
                        JSONObject jsonobj = new JSONObject(obj.toString());
                        // The service can report an error inside a successful response. Its
                        // message is shown when present, and a generic service-off message
                        // otherwise.
                        if (jsonobj.has("error")) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(obj.toString(), ErrorModel.class);
                            if (errorModel != null && CommonUtils.hasErrorMessage(obj.toString()))
                                showAlertDialog(errorModel.getError().getMessage());
                            else if (isAdded())
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Service error", "SERVER_ERROR");
                        } else {
                            Comments commentListLatest = CommonUtils.convertJsonToClass(obj.toString(),
                                    Comments.class);
                            if (commentListLatest != null && commentListLatest.getComments() != null) {
                                // The first page becomes the list and later pages are appended to
                                // it. A response without a comment array ends paging with whatever
                                // is already held.
                                if (commentList == null || commentList.getComments() == null) {
                                    commentList = commentListLatest;
                                } else {
                                    if (!commentListLatest.getComments().isEmpty()) {
                                        commentList.getComments().addAll(commentListLatest.getComments());
                                    }
                                }
                                // A page of exactly 50 may not be the last, so another request
                                // follows. A shorter or empty page, or a destroyed fragment, ends
                                // paging and triggers rendering.
                                if (!commentListLatest.getComments().isEmpty()
                                        && commentListLatest.getComments().size() >= maxComment && !isDestroyed) {
                                    offset = offset + maxComment;
                                    // Pagination
                                    requestGetComment(wineDetailId);
                                } else {
                                    setCommentView();
                                }
                            } else {
                                setCommentView();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(ERROR, "a json exception was thrown", e);
                        // A body that is not valid JSON still renders the comments already
                        // received, unless the fragment is gone.
                        if (!isDestroyed) {
                            setCommentView();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {

                    // A "No Locker Wine found" failure means the wine has no comment thread yet.
                    // It is rendered as zero comments rather than reported as an error.
                    if (error.contains("No Locker Wine found")) {
                        setCommentView();
                    } else {
                        if (isAdded()) {
                            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Service error", "SERVER_ERROR");
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                        }
                    }
                    progressDialog(false);
                }
            });

        } catch (BaseException e) {
            Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "API error", "SERVER_ERROR");
            showAlertDialog(e.getMessage());
        }
    }

    /**
     * This method is responsible for increasing and decreasing location count.
     *
     * @param isIncrease to show whether to increase or not.
     */
    private void setNumberOfLocationCount(boolean isIncrease) {
        // Reads the current count back from the view, so the text must hold an integer. Increase
        // has no upper bound. Decrease stops at 1, and the label returns to the singular form only
        // when the count reaches 1.
        int bottleCount = Integer.parseInt(mBottleCount.getText().toString());
        String bottleTitleSpeech;
        if (isIncrease) {
            bottleCount++;
            mBottleCount.setText(String.valueOf(bottleCount));
            mBottleCountLabel.setText(getString(R.string.wine_size_bottles_lable));
            // The new count is announced through an accessibility event so screen reader users
            // hear it change.
            bottleTitleSpeech = bottleCount + getString(R.string.wine_size_bottle_title);
            CommonUtils.sendAccessibilityEvent(mBottleCountSection, bottleTitleSpeech);
        } else {
            if (bottleCount > 1) {
                bottleCount--;
                mBottleCount.setText(String.valueOf(bottleCount));
                if (bottleCount == 1) {
                    mBottleCountLabel.setText(getString(R.string.wine_size_bottle_lable));
                }
                bottleTitleSpeech = bottleCount + getString(R.string.wine_size_bottle_title);
                CommonUtils.sendAccessibilityEvent(mBottleCountSection, bottleTitleSpeech);
            }
        }
    }

    /**
     * Comments are shown only when at least one eligible locker is public and a locker ID was
     * passed in. With no public locker, or with no list at all, they are hidden. A public locker
     * without a locker ID leaves the current state as it is.
     */
    private void checkVisibilityLockerInCurrentLocation() {
        boolean isPublic = false;
        if (wineLockerList != null) {
            for (int i = 0; i < wineLockerList.size(); i++) {
                if ("Public".equalsIgnoreCase(wineLockerList.get(i).getVisibility())) {
                    isPublic = true;
                    break;
                }
            }
            if (!isPublic) {
                setShowComment(false);
                return;
            }
            if (!CommonUtils.isEmptyTextOrNull(lockerID)) {
                setShowComment(true);
            }

        } else {
            setShowComment(false);
        }
    }


    /**
     * Shows or hides the add-comment form, the comment list and their separator together, and
     * records the state for the scroll listener.
     */
    private void setShowComment(boolean state) {
        if (state) {
            mAddCommentSection.setVisibility(View.VISIBLE);
            mCommentSection.setVisibility(View.VISIBLE);
            mCommentSeparator.setVisibility(View.VISIBLE);
            isShowComment = true;
        } else {
            mAddCommentSection.setVisibility(View.GONE);
            mCommentSection.setVisibility(View.GONE);
            mCommentSeparator.setVisibility(View.GONE);
            isShowComment = false;
        }
    }

    /**
     * Sends a pending add request for the chosen locker with the selected bottle count.
     * validateLockerData calls it only after a locker has been selected.
     */
    private void addWineRequestAPI() {
        try {
            progressDialog(true);
            final AddWineModel addWine = new AddWineModel();
            addWine.setLockerID(selectedWineLockerListModel.getLockerID());
            addWine.setVenueWineID(wineId);
            addWine.setAddStatus(PENDING);
            addWine.setCount(Integer.parseInt(mBottleCount.getText().toString()));
            // Marks the request as made from the app rather than in the restaurant. The locker's
            // own visibility is copied onto the wine.
            addWine.setInRestaurant(0);
            addWine.setVisibility(selectedWineLockerListModel.getVisibility());
            WineLockerService.getInstance().addWineToWineLocker(getActivity(), Integer.toString(selectedWineLockerListModel.getLockerID()),
                    addWine, userSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            progressDialog(false);
                            // Clears the tap guard as soon as the service answers, so the user can
                            // send another request.
                            if (isAdded()) {
                                PreferenceManager.IS_CLICKED.setBooleanValue(getActivity(), false);
                            }
                            try {
                                JSONObject jsonobj = new JSONObject(obj.toString());
                                if (jsonobj.has("error")) {
                                    ErrorModel errorModel = CommonUtils.convertJsonToClass(obj.toString(), ErrorModel.class);
                                    CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Add wine service error", "SERVER_ERROR");
                                    if (CommonUtils.hasErrorMessage(obj.toString()))
                                        showAlertDialog(errorModel.getError().getMessage());
                                    else
                                        CommonUtils.showServiceOffDialog(getActivity());
                                } else {
                                    showSuccessAddWineDialog();
                                    setTalrinoAnalytics();
                                    // The added bottles count toward the displayed total right
                                    // away. The flag is raised with an empty state, which keeps
                                    // its current background.
                                    wineTotal = wineTotal + addWine.getCount();
                                    setFlagWineLocker(addWine.getCount(), "");
                                    // Puts the screen back to its resting state: the Add button
                                    // returns and the count, send and chooser controls are hidden.
                                    mAddBtn.setVisibility(View.VISIBLE);
                                    mBottleCountSection.setVisibility(View.GONE);
                                    mSendRequestBtn.setVisibility(View.GONE);
                                    mWineLockerBtn.setVisibility(View.GONE);
                                    Double bottlePrice = wineItemDetail.getBottlePrice();
                                    // Revenue is the count times the price truncated to whole
                                    // units, computed before the multiply: 2 bottles at 89.99 give
                                    // 2 × 89 = 178.
                                    int count = Integer.parseInt(mBottleCount.getText().toString());
                                    int totalRevenue = count * bottlePrice.intValue();
                                    BigDecimal revenue = new BigDecimal(totalRevenue);
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("tcg.wineLocker.wineSKU", wineId);
                                    params.put("tcg.wineLocker.Action", "Add");
                                    TalrinoAnalyticUtils.setVisitorLifetimeValueTrackingAnalytic(
                                            revenue, params);
                                }
                            } catch (JSONException e) {
                                Log.e(ERROR, "a json exception was thrown", e);
                                CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Invalid response error", "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                                // A malformed success response is treated as an outage, and the
                                // user is taken off the screen.
                                getFragmentManager().popBackStack();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // A transport failure clears the guard and records analytics but shows
                            // no message.
                            if (isAdded()) {
                                CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Service error", "SERVER_ERROR");
                                PreferenceManager.IS_CLICKED.setBooleanValue(getActivity(), false);
                            }
                            progressDialog(false);
                        }
                    });
        } catch (BaseException e) {
            Log.e(ERROR, A_BASE_EXCEPTION_WAS_THROWN, e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError(WINE_DETAILS, "Service error", "SERVER_ERROR");
            showAlertDialog(e.getMessage());
        }
    }

    public void showSuccessAddWineDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        // Uses the restaurant's name from restaurantDetail, so it requires that the restaurant
        // argument was given.
        dialog.createDialog("Your request has been sent to The Capital Grille - "
                        + restaurantDetail.getName() + ".",
                "We will contact you shortly to complete your purchase.",
                getActivity().getResources().getString(R.string.button_text_ok), null, true);
        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Swaps the Add button for the bottle count and send controls, then either
            // auto-selects the only eligible locker or shows the locker chooser button.
            case R.id.addBtn:
                mAddBtn.setVisibility(View.GONE);
                mBottleCountSection.setVisibility(View.VISIBLE);
                mSendRequestBtn.setVisibility(View.VISIBLE);
                checkLockerInCurrentLocation();
                break;
            case R.id.create_wine_moment_button:
                // The wine is passed as JSON. A signed-out user goes to sign-in instead, with a
                // flag marking that the flow came from this screen.
                String data = CommonUtils.convertClassToJson(wineItemDetail);
                Bundle bundle = new Bundle();
                bundle.putString("WINE_DETAIL_DATA", data);
                if (isLogin) {
                    Intent createMomentIntent = new Intent(getActivity(), WineJournalOnboardingCreateMomentActivity.class);
                    createMomentIntent.putExtra("intentFromWineDetail", bundle);
                    startActivity(createMomentIntent);
                } else {
                    bundle.putBoolean("FROM_WINE_DETAIL", true);
                    Intent authActivity = new Intent(getActivity(), AuthenticationActivity.class);
                    authActivity.putExtra("intentFromWineDetail", bundle);
                    startActivity(authActivity);
                }
                break;
            case R.id.sendRequestBtn:
                // A stored flag blocks repeat taps while a request is in flight. It is cleared in
                // onActivityCreated and when the service responds.
                if (!PreferenceManager.IS_CLICKED.getBooleanValue(getActivity())) {
                    PreferenceManager.IS_CLICKED.setBooleanValue(getActivity(), true);
                    validateLockerData();
                }
                break;
            case R.id.increaseBtn:
                setNumberOfLocationCount(true);
                break;
            case R.id.decreaseBtn:
                setNumberOfLocationCount(false);
                break;
            case R.id.postBtn:
                CommonUtils.hideSoftKeyboard(getActivity());
                setSubmitComment();
                break;
            case R.id.wineLockerBtn:
                showChooseLockerDialog();
                break;
            case R.id.pending_notification_count:
                showFlagModal();
                break;
            default:
                break;
        }
    }

    /**
     * With exactly one eligible locker, it is selected and the send button enabled at once. With
     * more, the user must pick one through the chooser, which enables send in onLockerSelected.
     */
    private void checkLockerInCurrentLocation() {
        if (wineLockerList.size() == 1) {
            // show send request btn based on single locker present in current location
            mWineLockerBtn.setVisibility(View.GONE);
            mSendRequestBtn.setBackgroundResource(R.color.tcg_brown);
            mSendRequestBtn.setOnClickListener(this);
            // the only locker is selected directly
            selectedWineLockerListModel = wineLockerList.get(0);
        } else {
            // show wine locker btn based on more than one locker present in current location
            mWineLockerBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showFlagModal() {
        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        // On confirm, the dialog looks for the locker matching the argument locker ID or the
        // current selection, records it, and opens the locker screen.
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                wineLockerDetail = new WineLockerModel();
                wineLockerDetail.setLockers(wineLockerList);
                int lockerPos = 0;
                for (int i = 0; i < wineLockerList.size(); i++) {
                    if (Integer.toString(wineLockerList.get(i).getLockerID()).equalsIgnoreCase(lockerID) ||
                            (selectedWineLockerListModel != null &&
                                    wineLockerList.get(i).getLockerID() == selectedWineLockerListModel.getLockerID())) {
                        myWineLocker = wineLockerDetail.getLockers().get(i);
                        // An argument locker ID is used first, then the selected locker's ID, and
                        // then 0. The value is passed on but not used by the opened screen.
                        lockerPos = lockerID != null ? Integer.parseInt(lockerID) : selectedWineLockerListModel != null ?
                                selectedWineLockerListModel.getLockerID() : 0;
                        break;
                    }
                }
                goToMyWineLockerDetail(lockerPos);
            }
        });
        dialogs.createDialog(null, "Indicates how many bottles of this wine are currently in your Wine Locker.",
                "VIEW WINE LOCKER", "CANCEL", true);
        dialogs.show();
    }

    /**
     * Opens the wine locker screen.
     *
     * @param position {@link int} locker id, currently not passed on.
     */
    private void goToMyWineLockerDetail(int position) {
        startActivity(new Intent(getActivity(), WineLockerActivity.class));
    }

    /**
     * The send request proceeds only with a chosen locker. Otherwise the user is asked to pick
     * one, and the tap guard stays set.
     */
    private void validateLockerData() {
        // Validating Locker ID
        if (selectedWineLockerListModel != null) {

            addWineRequestAPI();
        } else {
            showAlertDialog("Please select your locker first");
        }
    }

    /**
     * To display the choose locker dialog
     */
    public void showChooseLockerDialog() {
        // Get the id of the currently selected locker
        int lockerId = 0;
        // Passes the selected locker's ID to the dialog only while that locker is still in the
        // eligible list, and 0 otherwise, so the dialog can mark the current choice.
        for (int x = 0; x < wineLockerList.size(); x++) {
            if (selectedWineLockerListModel != null &&
                    wineLockerList.get(x).getLockerID() == selectedWineLockerListModel.getLockerID()) {
                lockerId = selectedWineLockerListModel.getLockerID();
            }
        }
        // Creating dialog instance
        DialogMyLocker dialog = DialogMyLocker.newInstance();
        // The choice comes back through onLockerSelected. The target fragment also links the
        // dialog to this fragment by request code.
        dialog.setListenerLockerSelected(this);
        dialog.setData(wineLockerList, lockerId, restaurantDetail);
        // Setting this dialog contract to this fragment
        dialog.setTargetFragment(this, DIALOG_CHOOSE_LOCKER_ID);
        // Setting style for dialog
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Display dialog on screen
        dialog.show(this.getFragmentManager(), "CHOOSE_LOCKER_DIALOG");
    }

    @Override
    public void onSubWineListClicked(WinesModel clickedItem, int pos) {
        // The wine is read from relatedItems by position instead of from clickedItem. This works
        // because the adapter was filled from that same list.
        setTalrinoWineAnalytics(relatedItems.get(pos).getName() + " " + relatedItems.get(pos).getVintage());
        Bundle bundle = new Bundle();
        // Reuses this screen's argument keys so the opened list activity can forward them to a new
        // detail fragment for the related wine.
        bundle.putString(EXTRA_RESTAURANT_NUMBER, CommonUtils.convertClassToJson(restaurantDetail));
        bundle.putSerializable(EXTRA_WINE_ITEM_DETAIL, relatedItems.get(pos));
        bundle.putInt(EXTRA_SELECTED_SUB_CATEGORY, pos);

        Intent intent = new Intent(getActivity(), WineListActivity.class);
        intent.putExtra("relatedWine", bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the login state after returning from other screens, such as sign-in. The
        // create-moment button then picks the right target. Locker and comment data are not
        // reloaded.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_list_detail_title;
    }


    @Override
    public void onLockerSelected(WineLockerListModel wineLockerListModel) {
        // A null choice is ignored. Otherwise the send button is enabled and the locker's name is
        // shown upper-cased with a check mark.
        if (wineLockerListModel != null) {
            mSendRequestBtn.setBackgroundResource(R.color.tcg_brown);
            mSendRequestBtn.setOnClickListener(this);
            selectedWineLockerListModel = wineLockerListModel;
            mLockerNameLabel.setText(wineLockerListModel.getName().toUpperCase());
            mcheckLockerImage.setVisibility(View.VISIBLE);
        }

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
    protected String getActivityTitle() {
        return null;
    }

    /**
     * Shows wineTotal on the pending flag when it is non-zero. The pending background is applied
     * only for the PENDING state. The spoken description uses a string resource when attached and
     * a fixed English text otherwise.
     */
    private void setFlagWineLocker(int count, String state) {
        mPendingCount = mPendingCount + count;
        mPendingWine.setText(wineTotal + "");
        if (wineTotal != 0) {
            mPendingFlag.setVisibility(View.VISIBLE);
            if (state.equalsIgnoreCase(PENDING) && isAdded()) {
                mPendingFlag.setBackground(getResources().getDrawable(R.drawable.pending_flag));
            }
            mPendingFlag.setContentDescription((isAdded()) ? getResources().getString(R.string.talk_wine_count) + wineTotal : WINE_S_ADDED_IN_YOUR_LOCKER_ARE + wineTotal);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after the superclass call. Comment and locker callbacks that arrive later check this
        // flag and skip their work.
        isDestroyed = true;
    }


    /**
     * Reports the added wine's name and vintage and its price. Category and subcategory are
     * included only when non-empty. The same dimensions go to both analytics trackers.
     */
    private void setTalrinoAnalytics() {
        HashMap<String, Object> optDimension = new HashMap<>();
        optDimension.put("tcg.addWine.item", wineItemDetail.getName() + " " + wineItemDetail.getVintage());
        if (!"".equalsIgnoreCase(categoryName)) {
            optDimension.put("tcg.addWine.WineCategory", categoryName);
        }
        if (!"".equalsIgnoreCase(subCategoryName)) {
            optDimension.put("tcg.addWine.WineSubCategory", subCategoryName);
        }
        optDimension.put("tcg.addWine.Price", wineItemDetail.getBottlePrice());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Wine Added", optDimension);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Wine Added", optDimension);
    }


    /**
     * Reports a related-wine view. The refinement dimensions are always "No", since this path
     * never applies list filters.
     */
    private void setTalrinoWineAnalytics(String item) {
        HashMap<String, Object> optDimension = new HashMap<>();
        optDimension.put("tcg.wineListDetails.Item", item);
        optDimension.put("tcg.wineListDetails.Refined", "No");
        optDimension.put("tcg.wineListDetails.RefineByGlass", "No");
        optDimension.put("tcg.wineListDetails.RefineBy90pt", "No");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("View Wine List Item Details", optDimension);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "View Wine List Item Details", optDimension);
    }
}
