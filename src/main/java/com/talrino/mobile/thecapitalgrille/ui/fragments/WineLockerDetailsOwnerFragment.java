package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerActivityListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.Comment;
import com.talrino.mobile.thecapitalgrille.ui.model.Comments;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnPostModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListFilteringModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for show wine locker detail by locker owner.
 *
 */
public class WineLockerDetailsOwnerFragment extends CustomFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        WineLockerWinesUtils.WineLockerPublicList {

    /**
     * Argument keys callers use to pass the selected locker id, the restaurant detail and the user
     * token; getArgumentData reads them back, and the token is the one used for visibility edits.
     */
    public static final String LOCKER_ID_SELECTED = "lockerIdSelected";
    public static final String RESTAURANT_DETAILS = "restaurantDetails";
    public static final String USER_TOKEN = "token";

    /**
     * These labels are compared by exact string match against the tapped entry of
     * R.array.wine_activity_list, so they must equal the array's texts or the tap falls to the
     * default branch and does nothing.
     */
    private static final String ADD_WINE = "Add Wine";
    private static final String SEND_A_WINE_GIFT = "Send a Wine Gift";
    private static final String VIEW_WINE_LOCKER_HISTORY = "View Wine Locker History";
    private static final String VIEW_KEYHOLDER = "View Keyholders";

    /**
     * Sent as the populate-wines argument of the locker detail request.
     */
    private static final String POPULATE_WINES = "yes";
    /**
     * Visibility words; server values are compared to them ignoring case, and they also serve as
     * the status tags passed from the pop-up through requestEditLocker to setViewByStatus.
     */
    private static final String PRIVATE = "Private";
    private static final String PUBLIC = "Public";

    private static final boolean HAS_LOCKER_WINE = true;
    private static final boolean IS_LOCKER_OWNER = true;

    /**
     * Number of comments appended to the on-screen list per page; setPartialCommentView advances
     * currentIndexComment by this much.
     */
    private static final int SHOW_COMMENT = 5;

    /**
     * Filled by getWineActivityList, which the adapter is built from, so a tapped row position
     * indexes the same list the adapter shows.
     */
    private List<String> wineActivityList;
    /**
     * offset and maxComment page the comment service, each request asking for maxComment items
     * starting at offset; currentIndexComment is the index of the next locally held comment to
     * draw.
     */
    private int lockerId, offset = 0, maxComment = 50, currentIndexComment = 0;

    private String userToken;
    private JSONObject postBody;
    /**
     * isDestroyed is set in onDestroy and checked by network callbacks; isShowingPartial makes the
     * scroll listener load one page and skip the next bottom event; isEndOfComment stops paging
     * and hides the footer; isViewsDestroy marks a destroyed view so onResume redraws.
     */
    private boolean isPrivate = false, isDestroyed = false, isShowingPartial = false, isEndOfComment = false, isViewsDestroy = false;
    /**
     * Starts as true and is replaced from the LOGIN preference in getArgumentData; it is handed to
     * the helper when the wine list is drawn.
     */
    private boolean loginUser = true;
    /**
     * Restaurant detail from the arguments; setView only fills the name, address and phone when it
     * is non-null.
     */
    private RestaurantDetail lockerAddress;
    private CommonPopupDialog popUp;
    /**
     * Cached summary entry whose id matches lockerId, found by isWineLockerAvailable; it feeds the
     * header and the history screen.
     */
    private WineLockerListModel myWineLocker;
    /**
     * Cached list of the user's lockers; setUpdateStatusLocker edits the matching entry and writes
     * the list back to the cache.
     */
    private WineLockerModel mWineLockerList;
    /**
     * Full detail from the server; it stays null until the first successful reply, and onResume
     * uses that to decide between a full reload and a redraw.
     */
    private GetWineLockerDetailModel lockerDetails;
    private List<LockerWines> lockerWinesList;
    /**
     * Starts empty so the Send a Wine Gift action does nothing until wines have been loaded and
     * some are confirmed.
     */
    private List<LockerWines> confirmedWines = new ArrayList<>();
    /**
     * Built by getSingleSignOn and read by requestSingleSignOn when renewing an expired token.
     */
    private SingleSignOnPostModel postSingleSignOn;
    private SingleSignOnModel userSingleSignOn;
    private UserProfileModel userProfile;
    /**
     * Every comment fetched so far, sorted newest first by setCommentView; a comment posted here
     * is inserted at index 0 to keep that order.
     */
    private Comments commentList;
    /**
     * Location id of the cached locker, set in isWineLockerAvailable and forwarded to the gift
     * screen.
     */
    private String locationID;

    private TextView mPhoneNumber, mWineQty, mWinePendingQty, mWineLockerName, mLockerRestaurantName, mAddCommentName,
            mLockerRestaurantAddress, mCommentTotal;
    private ImageView mPadLockImage;
    private RoundedImageView photoProfile;
    private LinearLayout mWineList, mCommentList, mCommentContainer, mCommentContainerSection, mLazyLoad;
    private WineLockerScrollView scrollView;
    private EditText mAddComment;

    private NestedListView mWineLockerActivityList;
    private WineLockerActivityListAdapter mWineActivityListAdapter;
    private WineLockerWinesUtils wineLockerPublicUtils;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; onViewCreated then binds
        // its children.
        return inflater.inflate(R.layout.fragment_wine_locker_details_owner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().invalidateOptionsMenu();
        // The helper is created with mWineList as its parent view, which relies on onViewCreated
        // having bound it first; setPartialCommentView later switches the helper's parent to the
        // comment list.
        wineLockerPublicUtils = new WineLockerWinesUtils(getActivity(), mWineList);
        wineLockerPublicUtils.setListener(this);
        // setPhotoProfile ends by calling setWineOwnerActivityList, so the action adapter is built
        // twice here and the second adapter replaces the first.
        setPhotoProfile();
        setWineOwnerActivityList();
        scrollView.setScrollViewListener(new WineLockerScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(WineLockerScrollView scrollView, int x, int y,
                                        int oldx, int oldy) {
                // diff is the distance in pixels between the bottom of the content and the bottom
                // of the visible area; for example, content ending at 2400 with a height of 800
                // and a scrollY of 1600 gives 0, meaning the user has reached the end.
                final View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                /*start to get comment when end of scroll view*/
                if (diff == 0 && !isShowingPartial && !isEndOfComment) {
                    isShowingPartial = true;
                    setPartialCommentView();
                } else if (isShowingPartial) {
                    isShowingPartial = false;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWineLockerName = (TextView) view.findViewById(R.id.locker_name);
        mWineQty = (TextView) view.findViewById(R.id.wine_stock);
        mWinePendingQty = (TextView) view.findViewById(R.id.pending_wine);
        mPhoneNumber = (TextView) view.findViewById(R.id.phone_number_wine_locker);
        mPadLockImage = (ImageView) view.findViewById(R.id.lock_image);
        mWineLockerActivityList = (NestedListView) view.findViewById(R.id.wine_activity_list);
        mWineList = (LinearLayout) view.findViewById(R.id.wine_list);
        mCommentList = (LinearLayout) view.findViewById(R.id.comments_list);
        mCommentContainer = (LinearLayout) view.findViewById(R.id.comment_layout);
        mCommentContainerSection = (LinearLayout) view.findViewById(R.id.wine_locker_owner_comment_section);
        mAddComment = (EditText) view.findViewById(R.id.add_comment_edittext);
        // Kept local because only its click listener is needed; the fragment's onClick tells it
        // apart by its id.
        CustomSelectableFontTextView mSubmitAction = (CustomSelectableFontTextView) view.findViewById(R.id.submit_action);
        mAddCommentName = (TextView) view.findViewById(R.id.add_comment_locker_name);
        mLockerRestaurantName = (TextView) view.findViewById(R.id.location_restaurant);
        mLockerRestaurantAddress = (TextView) view.findViewById(R.id.address_wine_locker);
        photoProfile = (RoundedImageView) view.findViewById(R.id.photo_profile);
        scrollView = (WineLockerScrollView) view.findViewById(R.id.scrollview_wine_locker);
        mLazyLoad = (LinearLayout) view.findViewById(R.id.footer_list_layout);
        mCommentTotal = (TextView) view.findViewById(R.id.comments_value);

        // All three views share the fragment as their listener, and onClick switches on the view
        // id.
        mSubmitAction.setOnClickListener(this);
        mPhoneNumber.setOnClickListener(this);
        mPadLockImage.setOnClickListener(this);
    }

    private void setPhotoProfile() {
        String userProfileValue = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // With no stored profile the photo view is left unchanged, but the action list is still
        // rebuilt at the end.
        if (!CommonUtils.isEmptyTextOrNull(userProfileValue)) {
            UserProfileModel userProfile = CommonUtils.convertJsonToClass(userProfileValue, UserProfileModel.class);
            if (userProfile != null && userProfile.getUserInfo() != null && userProfile.getUserInfo().getName() != null) {
                String userProfilePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                        PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userProfile.getUserInfo().getEmail());
                if (userProfilePath != null) {
                    /*Loading profile photo by URL*/
                    if (userProfilePath.startsWith("http")) {
                        PicassoUtil.getInstance().loadImage(getActivity(), photoProfile, userProfilePath);
                    } else {
                        Uri path = Uri.fromFile(new File(userProfilePath));
                        photoProfile.setImageURI(path);
                    }
                } else {
                        /*Default image if null url of user profile*/
                    photoProfile.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_profile_default));
                }
            }
        }
        setWineOwnerActivityList();
    }

    /**
     * Go to locker key holder page
     */
    private void gotoKeyHolderPage() {
        Bundle bundle = new Bundle();
        // Only the locker id travels to the keyholder screen, under the key wineLockerId.
        bundle.putSerializable("wineLockerId", lockerId);
        sendNavigationData(FragmentNavigation.WINE_LOCKER_KEYHOLDER_LIST, bundle);
    }

    /**
     * Get arguments
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        // With no arguments, nothing is loaded and lockerDetails stays null, so the next resume
        // comes back here.
        if (bundle == null) {
            return;
        }
        // Login state, profile, cached lockers and sign-on data are reread from preferences and
        // cache on every call, so changes made on other screens are picked up on each resume.
        loginUser = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                UserProfileModel.class);
        mWineLockerList = CacheUtils.getWineLockerModel(getActivity());
        userSingleSignOn = CommonUtils.getUserSingleSignOn(getActivity());
        lockerAddress = (RestaurantDetail) bundle.getSerializable(RESTAURANT_DETAILS);
        userToken = bundle.getString(USER_TOKEN);
        // Bundle.getInt returns 0 when the key is absent, so a missing id searches the cache and
        // the server for locker 0.
        lockerId = bundle.getInt(LOCKER_ID_SELECTED);
        /*Get wine locker from cache*/
        if (isWineLockerAvailable()) {
            setView(myWineLocker);
        }

        // String.valueOf of an int never yields empty text, so in practice the detail request
        // depends only on a stored sign-on token being present.
        if (userSingleSignOn != null
                && !CommonUtils.isEmptyTextOrNull(userSingleSignOn.getToken())
                && !CommonUtils.isEmptyTextOrNull(String.valueOf(lockerId))) {
            if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                // This progress dialog stays open across the detail request and is closed by
                // whichever callback ends the chain: an error, a private locker, or the comment
                // fetch.
                progressDialog(true);
                requestLockerDetails();
            } else {
                showOfflineModeDialog();
            }
        }
    }

    /**
     * set wine owner activity list
     */
    private void setWineOwnerActivityList() {
        mWineActivityListAdapter = new WineLockerActivityListAdapter(getActivity());
        // The adapter is filled from getWineActivityList, which also refreshes wineActivityList so
        // that the click handler below indexes the same entries.
        mWineActivityListAdapter.appendData(getWineActivityList(), true);
        mWineLockerActivityList.setAdapter(mWineActivityListAdapter);
        mWineLockerActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every action first checks for a network; offline, any tap only shows the offline
                // dialog.
                if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                    switch (wineActivityList.get(position)) {
                        case ADD_WINE:
                            // Add Wine opens the wine list screen with no extras.
                            Intent intent = new Intent(getActivity(), WineListActivity.class);
                            startActivity(intent);
                            break;
                        case VIEW_WINE_LOCKER_HISTORY:
                            viewWineLockerHistory();
                            break;
                        case SEND_A_WINE_GIFT:
                            // Gift sending is allowed only when setWineListView found at least one
                            // confirmed wine; otherwise the tap is ignored.
                            if (!confirmedWines.isEmpty()) {
                                goToSendWineGift();
                            }
                            break;
                        case VIEW_KEYHOLDER:
                            gotoKeyHolderPage();
                            break;
                        default:
                            break;
                    }
                } else {
                    showOfflineModeDialog();
                }
            }
        });
    }

    /**
     * Set comment view to view group
     */
    private void setCommentView() {
        // Falls back to an empty name when the profile or its name part is missing.
        String name = userProfile != null && userProfile.getUserInfo() != null && userProfile.getUserInfo().getName() != null ?
                userProfile.getUserInfo().getName().getFirstname() : "";
        mAddCommentName.setText(name);

        if (commentList != null && !commentList.getComments().isEmpty()) {
            // Sorts the held list in place, newest first; setComments then stores the same sorted
            // list back.
            List<Comment> commentListData = sortingCommentByDate(commentList.getComments());
            commentList.setComments(commentListData);

            int totalComment = commentList.getComments().size();

            // The plural resource picks singular or plural wording from the count, for example one
            // comment against 12 comments.
            String commentPluralText = getResources().getQuantityString(R.plurals.
                    wine_locker_comment_total_plurals, totalComment, totalComment);
            mCommentTotal.setText(commentPluralText);
        } else {
            // A null or empty comment list shows the plain total string formatted with 0.
            mCommentTotal.setText(String.format(getString(R.string.wine_locker_comment_total), 0));
        }

        /*hide lazy load when zero comment in data object*/
        if (commentList != null && commentList.getComments().isEmpty()) {
            mLazyLoad.setVisibility(View.GONE);
            isEndOfComment = true;
        }
        // Draws the first page, starting from currentIndexComment, which onResume resets to 0
        // before calling here.
        setPartialCommentView();
    }

    private void setPartialCommentView() {
        // Offline, no comments are added and the lazy-load footer is hidden, although
        // isEndOfComment stays false, so a later scroll with a network can still load.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            Comments commentPartialList = new Comments();
            List<Comment> partialComment = new ArrayList<>();

            if (commentList != null) {
                int dataSize = commentList.getComments().size();
                // nextPage counts the comments after the current index; for 12 comments at index 0
                // it is 11.
                int nextPage = dataSize - currentIndexComment - 1;

                /*checking position data are less than size of data*/
                if (currentIndexComment < commentList.getComments().size()) {

                    /*start index position*/
                    int startDataPosition = currentIndexComment;
                    int lastDataPosition = currentIndexComment + SHOW_COMMENT;

                    // When fewer than five comments remain after the start, the end is clipped to
                    // the list size; for 12 comments at index 10, nextPage is 1 and the end
                    // becomes 10 + 1 + 1 = 12.
                    if (nextPage < 5) {
                        lastDataPosition = startDataPosition + nextPage + 1;
                    }

                    // Once the end has been reached, a later call copies nothing, so the scroll
                    // listener cannot add the same comments again.
                    if (!isEndOfComment) {
                        for (int j = startDataPosition; j < lastDataPosition; j++) {
                            partialComment.add(commentList.getComments().get(j));
                        }
                    }
                    /*check next page of comment are less than the range of static show comment*/
                    if (nextPage <= SHOW_COMMENT - 1) {
                        mLazyLoad.setVisibility(View.GONE);
                        isEndOfComment = true;
                    } else {
                        currentIndexComment += SHOW_COMMENT;
                    }
                } else if (currentIndexComment >= commentList.getComments().size()) {
                    partialComment.addAll(commentList.getComments());
                } else {
                    mLazyLoad.setVisibility(View.GONE);
                    isEndOfComment = true;
                }

                commentPartialList.setComments(partialComment);
                // The helper is shared with the wine list, so its parent view must be switched to
                // the comment container before comments are appended and drawn.
                wineLockerPublicUtils.setmParentView(mCommentList);
                wineLockerPublicUtils.appendDataComment(commentPartialList);
                wineLockerPublicUtils.createUIComment();
            }
        } else {
            mLazyLoad.setVisibility(View.GONE);
        }
    }

    private List<Comment> sortingCommentByDate(List<Comment> commentList) {
        Collections.sort(commentList, new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {
                // Dates are parsed in the same pattern that postCommentRequest uses when stamping
                // new comments, so locally posted and server comments sort together.
                SimpleDateFormatterUS dateFormatter = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");

                try {
                    Date data1 = dateFormatter.parse(lhs.getCreateDate());
                    Date data2 = dateFormatter.parse(rhs.getCreateDate());
                    // A later date returns -1, which puts newer comments first.
                    if (data1.getTime() > data2.getTime()) {
                        return -1;
                    } else if (data1.getTime() < data2.getTime()) {
                        return 1;
                    }
                } catch (ParseException e) {
                    // An unparseable date is logged and the pair is treated as equal, so such
                    // comments keep no defined order relative to their neighbours.
                    Log.e("ERROR", "a parse exception was thrown", e);
                }
                return 0;
            }
        });
        return commentList;
    }

    /**
     * Set wine list to view group
     */
    private void setWineListView(List<LockerWines> lockerWines) {
        // The helper draws the wines and returns them grouped by status; the Confirmed group alone
        // decides whether a gift can be sent.
        Map<String, List<LockerWines>> map = wineLockerPublicUtils.setWineListView(lockerWines, myWineLocker, loginUser);
        confirmedWines = map.get("Confirmed");
        // With no confirmed wines the gift row is disabled in the adapter and the list is
        // refreshed to show it.
        if (confirmedWines.isEmpty()) {
            mWineActivityListAdapter.disableWineGift();
            mWineActivityListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set wine locker detail view
     *
     */
    private void setView(WineLockerListModel wineLockerDetails) {
        mWineLockerName.setText(wineLockerDetails.getName().toUpperCase());

        // Available wines are the total minus the pending ones; for example, 7 wines with 2
        // pending shows 5 using the plural string, and exactly 1 uses the singular resource.
        int validWineQty = wineLockerDetails.getWineCount() - wineLockerDetails.getPendingWineCount();
        String wineQty = String.valueOf(validWineQty);
        if (validWineQty == 1) {
            String wineValue = String.format(getResources().getString(R.string.wine_available_one), wineQty);
            mWineQty.setText(wineValue);
        } else {
            String wineValue = String.format(getResources().getString(R.string.wine_available), wineQty);
            mWineQty.setText(wineValue);
        }

        // The pending line is shown only when the pending count is nonzero.
        if (wineLockerDetails.getPendingWineCount() != 0) {
            String pendingQty = String.valueOf(wineLockerDetails.getPendingWineCount());
            mWinePendingQty.setVisibility(View.VISIBLE);
            String pendingValue = String.format(getResources().getString(R.string.wine_pending), pendingQty);
            mWinePendingQty.setText(pendingValue);
        } else {
            mWinePendingQty.setVisibility(View.GONE);
        }

        // A case-insensitive match on Private sets isPrivate, which editLockerMode reads to choose
        // the pop-up; private lockers show the closed padlock and hide the comment area.
        if (wineLockerDetails.getVisibility().equalsIgnoreCase(PRIVATE)) {
            isPrivate = true;
            mPadLockImage.setImageDrawable(getResources().getDrawable(R.drawable.locker));
            mCommentContainerSection.setVisibility(View.GONE);
            mCommentContainer.setVisibility(View.GONE);
        } else {
            mPadLockImage.setImageDrawable(getResources().getDrawable(R.drawable.unlocker));
            mCommentContainerSection.setVisibility(View.VISIBLE);
            mCommentContainer.setVisibility(View.VISIBLE);
        }

        if (lockerAddress != null) {
            mLockerRestaurantName.setText(String.format(getResources().getString(R.string.location_name_confirmation),
                    lockerAddress.getName()));
            // The address is built as line one, city, state and zip, for example "1 Main St,
            // Springfield, IL 62701".
            String restaurantAddress = lockerAddress.getAddress().getLineOne() + ", " + lockerAddress.getAddress().getCity()
                    + ", " + lockerAddress.getAddress().getState() + " " + lockerAddress.getAddress().getZipCode();
            mLockerRestaurantAddress.setText(restaurantAddress);

            // The formatting watcher is added before setText, so the restaurant's number is shown
            // in the formatted phone style.
            mPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            mPhoneNumber.setText(lockerAddress.getPhoneNumber());
        }
    }

    /**
     * Get wine activity list
     *
     * @return wine activity list
     */
    public List<String> getWineActivityList() {
        // The list is reloaded from resources on every call and replaces the field, which the
        // action click handler reads.
        wineActivityList = Arrays.asList(getResources().getStringArray(R.array.wine_activity_list));
        return wineActivityList;
    }

    /**
     * set edit mode locker
     */
    private void editLockerMode() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            // A private locker shows the make-public pop-up and a public one shows the
            // make-private pop-up; the tag passed along is the locker's current visibility, not
            // the new one.
            if (isPrivate) {
                showPopUpDialog(
                        getResources().getString(R.string.title_pop_up_public),
                        getResources().getString(R.string.pop_up_public),
                        PRIVATE
                );
            } else {
                showPopUpDialog(
                        getResources().getString(R.string.title_pop_up_private),
                        getResources().getString(R.string.pop_up_private),
                        PUBLIC
                );
            }
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * The dialog is kept in a field so its positive-button listener can dismiss it; only the OK
     * button gets a listener here.
     */
    private void showPopUpDialog(final String title, String msg, final String status) {
        popUp = new CommonPopupDialog(getActivity());
        String ok = getResources().getString(R.string.button_text_ok);
        final String cancel = getResources().getString(R.string.button_text_cancel);
            /*Onclick calling dialog Yes*/
        popUp.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.dismiss();
                // A fresh body is built on every confirmation and kept in a field, so a sign-on
                // renewal can resend exactly the same body with a new token.
                postBody = new JSONObject();
                switch (status) {
                    // The PUBLIC tag leads to a body that sets Private and the PRIVATE tag to one
                    // that sets Public, so the request always asks for the opposite of the current
                    // visibility.
                    case PUBLIC:
                        publicClickedStatus(status);
                        break;
                    case PRIVATE:
                        privateClickedStatus(status);
                        break;
                    default:
                        break;
                }
            }
        });

        popUp.createDialog(title, msg, ok, cancel, true);
        popUp.show();
    }

    private void publicClickedStatus(String status) {
        try {
            // For locker 42 that is currently public, this builds
            // {"lockerID":42,"visibility":"Private"}.
            postBody.put("lockerID", lockerId);
            postBody.put("visibility", PRIVATE);
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }

        // The edit uses the token passed in the arguments; requestSingleSignOn later retries with
        // a freshly issued token.
        requestEditLocker(postBody.toString(), userToken, status);
    }

    private void privateClickedStatus(String status) {
        try {
            postBody.put("lockerID", lockerId);
            postBody.put("visibility", PUBLIC);
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }

        requestEditLocker(postBody.toString(), userToken, status);
    }

    protected void viewWineLockerHistory() {
        Bundle bundle = new Bundle();
        // Either value may still be null if the detail request or the cache lookup has not
        // produced it.
        bundle.putSerializable("wineDataFilter", lockerDetails);
        bundle.putSerializable("myLockerWine", myWineLocker);
        sendNavigationData(FragmentNavigation.WINE_LOCKER_HISTORY, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_number_wine_locker:
                // Uses the number as currently displayed after formatting, together with the
                // restaurant name for the call.
                CommonUtils.makePhoneCall(String.valueOf(mPhoneNumber.getText()),
                        lockerAddress.getName(),
                        getActivity());
                break;
            case R.id.lock_image:
                editLockerMode();
                break;
            case R.id.submit_action:
                // The keyboard is hidden before the post; this case then falls into default, which
                // only breaks.
                CommonUtils.hideSoftKeyboard(getActivity());
                setSubmitComment();
            default:
                break;
        }

    }

    private void setSubmitComment() {
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            Comment comment = new Comment();
            // The comment carries the sign-on user id, the locker id and the typed text exactly as
            // entered.
            comment.setCommenterUserID(userSingleSignOn.getUserID());
            comment.setLockerID(lockerId);
            comment.setComment(String.valueOf(mAddComment.getText()));
            postCommentRequest(comment);
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Post comment request service
     *
     * @param comment - comment object
     */
    private void postCommentRequest(final Comment comment) {
        // Every path below closes this progress dialog: success, failure and a thrown
        // BaseException.
        progressDialog(true);

        try {
            WineLockerService.getInstance().wineLockerPostComment(getActivity(), comment, userSingleSignOn.getToken(),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressDialog(false);
                            // The first name and creation date are filled in locally, so the new
                            // comment can be drawn and sorted without refetching.
                            if (userProfile != null && userProfile.getUserInfo() != null
                                    && userProfile.getUserInfo().getName() != null) {
                                comment.setFirstName(userProfile.getUserInfo().getName().getFirstname());
                            }

                            // The creation date uses the device's current time in the same pattern
                            // that sortingCommentByDate parses.
                            SimpleDateFormatterUS dateFormatter = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss");
                            Calendar calendar = Calendar.getInstance();
                            comment.setCreateDate(dateFormatter.format(calendar.getTime()));
                            wineLockerPublicUtils.addNewComment(comment);

                            if (commentList != null && commentList.getComments() != null) {
                                // Inserting at index 0 keeps the held list newest first; if no
                                // list exists yet, a one-item list is created.
                                commentList.getComments().add(0, comment);
                            } else {
                                List<Comment> commentArrayList = new ArrayList<>();
                                commentArrayList.add(comment);
                                commentList = new Comments();
                                commentList.setComments(commentArrayList);
                            }

                            /*Changes comment label value*/
                            int total = commentList.getComments().size();
                            // The total is recounted from the held list, so posting into a list of
                            // 4 shows 5; the input box is cleared only on success, so a failed
                            // post keeps the typed text.
                            String commentPluralText = getResources().getQuantityString(R.plurals.
                                    wine_locker_comment_total_plurals, total, total);
                            mCommentTotal.setText(commentPluralText);
                            mAddComment.setText("");
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Wine Locker Details Comment service error",
                                    "SERVER_ERROR");
                            // A usable server message is shown as given; otherwise the generic
                            // service-off dialog appears.
                            if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(errorMessage)) {
                                showAlertDialog(errorMessage);
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                    "Wine Locker Details Comment service error",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Request get comment
     */
    private void requestGetComment() {
        try {
            // Page size, offset and locker id are sent as strings; the first call uses offset 0
            // and each further page is requested from setNavigationByCommentList.
            WineLockerService.getInstance().getComment(getActivity(), String.valueOf(maxComment),
                    String.valueOf(offset), String.valueOf(lockerId), userSingleSignOn.getToken(),
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // The dialog is dismissed after each page; further pages run without
                            // it.
                            progressDialog(false);

                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // A body with an error key shows an alert and draws no comments,
                                // so setCommentView is not called on this path.
                                if (jsonObject.has("error")) {
                                    ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(),
                                            ErrorModel.class);
                                    if (errorModel != null && CommonUtils.hasErrorMessage(result.toString())) {
                                        showAlertDialog(errorModel.getError().getMessage());
                                    } else {
                                        showAlertDialog(getResources().getString(R.string.service_off_message));
                                    }
                                    CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                            "Wine Locker Details Comment service error",
                                            "SERVER_ERROR");
                                } else {
                                    setNavigationByCommentList(result);
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                // A reply that is not JSON, a failure or a thrown BaseException
                                // each still draws whatever comments were collected so far, if the
                                // fragment is alive.
                                if (!isDestroyed) {
                                    setCommentView();
                                }
                            }

                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);

                            if (!isDestroyed) {
                                setCommentView();
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);

            if (!isDestroyed) {
                setCommentView();
            }
        }
    }

    /**
     * setNavigation comment list
     *
     * @param result object response
     * @see #requestGetComment()
     */
    private void setNavigationByCommentList(Object result) {
        Comments mListComment = CommonUtils.convertJsonToClass(result.toString(), Comments.class);
        if (mListComment != null && mListComment.getComments() != null) {
            // Later pages are appended to the comments already held; for 120 comments the requests
            // return 50, 50 and 20, with offsets 0, 50 and 100, and then setCommentView runs. For
            // exactly 100, a third empty page ends the loop.
            if (commentList != null && commentList.getComments() != null) {
                if (!mListComment.getComments().isEmpty()) {
                    commentList.getComments().addAll(mListComment.getComments());
                }
            } else {
                commentList = mListComment;
            }

            // More pages are fetched only when a full page of maxComment (50) came back; a shorter
            // page is taken as the last one. Each call moves offset on by 50. Fetching stops once
            // the fragment is destroyed.
            if (!mListComment.getComments().isEmpty() && mListComment.getComments().size() >= maxComment && !isDestroyed) {
                offset += maxComment;
                requestGetComment();
            } else if (!isDestroyed) {
                setCommentView();
            }
        } else {
            // A reply that parses to no comment list still draws what is held.
            setCommentView();
        }
    }

    /**
     * Request get wine locker detail
     */
    private void requestLockerDetails() {
        try {
            // Asks for the locker's details including its wines, authenticated with the stored
            // sign-on token.
            WineLockerService.getInstance().getLockerDetail(getActivity(), POPULATE_WINES, String.valueOf(lockerId),
                    userSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // Replies are parsed as JSON only to look for an error key; both
                                // branches are skipped once the fragment is destroyed.
                                if (jsonObject.has("error")) {
                                    if (!isDestroyed) {
                                        progressDialog(false);
                                        mappingErrorResponse(result);
                                    }
                                } else {
                                    if (!isDestroyed) {
                                        setSuccessGetLockerDetailNavigation(result);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                // An unparseable reply closes the dialog even after destruction;
                                // the dialogs and analytics only run while the fragment is alive.
                                progressDialog(false);
                                if (!isDestroyed) {
                                    CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                            "Get Locker Details service error",
                                            "SERVER_ERROR");
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            }
                        }

                        private void mappingErrorResponse(Object result) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                            // The server's own message is shown only when the error model parsed
                            // and the text contains a message; otherwise the generic service-off
                            // dialog appears.
                            if (errorModel != null && errorModel.getError() != null
                                    && CommonUtils.hasErrorMessage(result.toString())) {
                                showAlertDialog(errorModel.getError().getMessage());
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Get Locker Details service error",
                                    "SERVER_ERROR");
                        }

                        private void setSuccessGetLockerDetailNavigation(Object result) {
                            // The wines are kept in lockerWinesList so onResume can redraw them
                            // after the view is rebuilt, without a new request.
                            lockerDetails = CommonUtils.convertJsonToClass(result.toString(), GetWineLockerDetailModel.class);
                            if (lockerDetails != null) {
                                lockerWinesList = lockerDetails.getLockerWines();
                                setWineListView(lockerWinesList);
                                // The server's visibility decides whether comments load: a private
                                // locker hides the comment area and closes the dialog, while any
                                // other value starts the comment chain, which closes the dialog
                                // later.
                                if (PRIVATE.equalsIgnoreCase(lockerDetails.getVisibility())) {
                                    mCommentContainerSection.setVisibility(View.GONE);
                                    mCommentContainer.setVisibility(View.GONE);
                                    progressDialog(false);
                                } else {
                                    requestGetComment();
                                }
                            } else {
                                CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                        "Get Locker Details service error",
                                        "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // The dialog is closed before the isDestroyed check so it never stays
                            // open; the alert and analytics only run while the fragment is alive.
                            progressDialog(false);
                            if (!isDestroyed) {
                                CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                        "Get Locker Details service error",
                                        "SERVER_ERROR");
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            if (!isDestroyed) {
                CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                        "API error",
                        "SERVER_ERROR");
                // The alert shows the thrown exception's own message.
                showAlertDialog(e.getMessage());
            }
        }
    }

    /**
     * Request for editing wine locker
     *
     * @param body      - POST object
     * @param token     - single sign on token
     * @param newStatus The status of the wine locker before the change
     */
    private void requestEditLocker(final String body, final String token, final String newStatus) {
        // The dialog is closed in every outcome below, including the sign-on retry path, which
        // opens its own dialog.
        progressDialog(true);
        try {
            WineLockerService.getInstance()
                    .editLocker(getActivity(), body, token, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressDialog(false);
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // An error key shows the server message or the generic one and
                                // leaves the screen unchanged.
                                if (jsonObject.has("error")) {
                                    mappingErrorResponse(result);
                                } else {
                                    setViewSuccessRequestEditLocker(newStatus, jsonObject);
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                        "API error",
                                        "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        private void setViewSuccessRequestEditLocker(final String newStatus, JSONObject jsonObject) {
                            // A reply containing the key "User Token has expired" triggers a
                            // sign-on renewal that later resends the same body with the same
                            // status; any other reply updates the screen and the cache.
                            if (jsonObject.has("User Token has expired")) {
                                getSingleSignOn(newStatus);
                            } else {
                                setViewByStatus(newStatus);
                            }
                        }

                        private void mappingErrorResponse(Object result) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                            // Unlike the detail request's error handler, this one falls back to an
                            // alert with the service-off text instead of the service-off dialog.
                            if (errorModel != null && CommonUtils.hasErrorMessage(result.toString())) {
                                showAlertDialog(errorModel.getError().getMessage());
                            } else {
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            }
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Edit Locker Service error",
                                    "SERVER_ERROR");
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Edit Locker service error",
                                    "SERVER_ERROR");
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                            progressDialog(false);
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                    "Service error",
                    "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            progressDialog(false);
        }
    }

    /**
     * Set view based on string {@code newStatus}
     *
     * @param newStatus The status of the wine locker before the change
     */
    private void setViewByStatus(String newStatus) {
        // The tag is the visibility before the change: PUBLIC switches the screen to private, and
        // PRIVATE switches it to public and then fetches the comments.
        switch (newStatus) {
            case PUBLIC:
                setPublicView();
                break;
            case PRIVATE:
                setViewPrivateStatus();
                requestGetComment();
                break;
            default:
                break;
        }
    }

    private void setPublicView() {
        // Shows the closed padlock, marks the locker private, writes Private to the cache and
        // hides the comment area.
        isPrivate = true;
        mPadLockImage.setImageResource(R.drawable.locker);
        setUpdateStatusLocker(PRIVATE);
        mCommentContainer.setVisibility(View.GONE);
        mCommentContainerSection.setVisibility(View.GONE);
    }

    private void setViewPrivateStatus() {
        // Shows the open padlock, marks the locker public, writes Public to the cache and shows
        // the comment area; commentList is replaced with an empty collection before
        // requestGetComment fills it.
        isPrivate = false;
        mPadLockImage.setImageResource(R.drawable.unlocker);
        setUpdateStatusLocker(PUBLIC);
        mCommentContainer.setVisibility(View.VISIBLE);
        mCommentContainerSection.setVisibility(View.VISIBLE);
        commentList = new Comments();
    }

    private void setUpdateStatusLocker(String newStatus) {
        // Only the first cached locker with the matching id is changed, and the whole list is
        // written back so other screens see the new visibility; a locker that is not cached leaves
        // the cache untouched.
        if (mWineLockerList != null && mWineLockerList.getLockers() != null && !mWineLockerList.getLockers().isEmpty()) {
            for (WineLockerListModel lockerList : mWineLockerList.getLockers()) {
                if (lockerList.getLockerID() == lockerId) {
                    lockerList.setVisibility(newStatus);
                    CacheUtils.setLockersCache(getActivity(), mWineLockerList.getLockers());
                    return;
                }
            }
        }

    }

    /**
     * Request for single sign on
     *
     * @param newStatus The status of the wine locker before the change
     */
    private void requestSingleSignOn(final String newStatus) {
        progressDialog(true);
        try {
            // Sends the model built by getSingleSignOn; the reply is checked for an error key like
            // the other requests.
            WineLockerService.getInstance().wineLockerSingleSignOn(getActivity(), postSingleSignOn,
                    new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            progressDialog(false);
                            try {
                                progressDialog(false);
                                JSONObject jsonObject = new JSONObject(result.toString());
                                if (jsonObject.has("error")) {
                                    mappingErrorRequest(result);
                                } else {
                                    setSuccessRequestWineLockerSingleSignOn(result);
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                        "Single Sign On service error",
                                        "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        private void mappingErrorRequest(Object result) {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                            if (errorModel != null && CommonUtils.hasErrorMessage(result.toString())) {
                                showAlertDialog(errorModel.getError().getMessage());
                            } else {
                                showAlertDialog(getResources().getString(R.string.service_off_message));
                            }
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Single Sign On service error",
                                    "SERVER_ERROR");
                        }

                        private void setSuccessRequestWineLockerSingleSignOn(Object result) {
                            // The raw reply is stored as the new sign-on data, then parsed to get
                            // the fresh token for the retry.
                            PreferenceManager.USER_SINGLE_SIGN_ON.setStringValue(getActivity(), result.toString());
                            SingleSignOnModel SingleSignOnModel = CommonUtils.convertJsonToClass(result.toString(), SingleSignOnModel.class);
                            if (SingleSignOnModel != null) {
                                // Resends the body saved in postBody with the new token and the
                                // original status tag, so the retry makes the same visibility
                                // change.
                                requestEditLocker(postBody.toString(), SingleSignOnModel.getToken(), newStatus);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            CommonUtils.setAnalyticsForUsageError("My Wine Locker",
                                    "Single Sign On service error",
                                    "SERVER_ERROR");
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                            progressDialog(false);
                        }
                    });
        } catch (BaseException e) {
            // A thrown BaseException only logs and closes the dialog, with no message to the user.
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
        }
    }

    /**
     * Request on users single sign on
     *
     * @param statusCode The status of the wine locker before the change
     */
    private void getSingleSignOn(String statusCode) {
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                UserProfileModel.class);

        postSingleSignOn = new SingleSignOnPostModel();
        // Long.parseLong requires the stored user id to be decimal digits; anything else throws
        // NumberFormatException. With no stored profile, an empty model is still sent.
        if (userProfileModel != null) {
            postSingleSignOn.setExternalAccountID(Long.parseLong(userProfileModel.getUserId()));
            postSingleSignOn.setEmail(userProfileModel.getEmail());
        }
        requestSingleSignOn(statusCode);
    }

    @Override
    protected int getActivityIconRes() {
        // The title bar has no icon and no text title; its title comes from the resource returned
        // below and is not centered.
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_locker_details_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Go to send wine gift page with the selected wines
     */
    private void goToSendWineGift() {
        Bundle bundle = new Bundle();
        // Takes the helper's current wine filter data, which is built when the wines are drawn.
        WineListFilteringModel wineDataFilter = wineLockerPublicUtils.getWinesDataFilter();

        // Both branches put the same extras and navigate to the gift screen; the else branch also
        // starts a new detail request before doing so.
        if (lockerDetails != null) {
            bundle.putSerializable("wineList", wineDataFilter);
            bundle.putString("locationID", locationID);
            bundle.putSerializable("locationLocker", lockerAddress);
            bundle.putSerializable("wineLockerList", lockerDetails);
            bundle.putSerializable("isFromPublic", false);
            sendNavigationData(FragmentNavigation.WINE_LOCKER_SEND_GIFT, bundle);
        } else {
            requestLockerDetails();
            bundle.putSerializable("wineList", wineDataFilter);
            bundle.putString("locationID", locationID);
            bundle.putSerializable("locationLocker", lockerAddress);
            bundle.putSerializable("wineLockerList", lockerDetails);
            bundle.putSerializable("isFromPublic", false);
            sendNavigationData(FragmentNavigation.WINE_LOCKER_SEND_GIFT, bundle);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onWinePublicItemClick(List<LockerWines> wineList, int position) {
        try {
            WinesModel wineData = new WinesModel();
            CommonUtils.setFinalDataLockerWine(wineList, wineData);
            goToWineDetailList(wineData, position);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    @Override
    public void onWineFlagClick() {
        // Called by the helper for a wine's flag; it shows an information dialog whose OK button
        // only dismisses it.
        showFlagModal();
    }

    private void showFlagModal() {
        String msg = getString(R.string.wine_locker_public_change_status_message);
        String okText = getString(R.string.button_text_ok);
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.createDialog(null, msg, okText, null, true);
        dialog.show();
    }

    private void goToWineDetailList(WinesModel wineItem, int position) {
        Bundle bundle = new Bundle();
        // The restaurant is passed as a JSON string under restaurantNumber, the locker id as a
        // string, and the tapped position under wineCount.
        bundle.putString("restaurantNumber", CommonUtils.convertClassToJson(lockerAddress));
        bundle.putString("lockerId", String.valueOf(lockerId));
        bundle.putSerializable("wineItemDetail", wineItem);
        bundle.putInt("wineCount", position);
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields outlive the view, so this flag lets onResume redraw the new view from the
        // data already held.
        isViewsDestroy = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks check this flag so late network replies do not update a destroyed fragment.
        isDestroyed = true;
    }

    public boolean isWineLockerAvailable() {
        // Searches the cached lockers for the current id, stopping at the first match; as a side
        // effect it sets myWineLocker and locationID, which setView and the gift screen use.
        if (mWineLockerList != null && mWineLockerList.getLockers() != null && !mWineLockerList.getLockers().isEmpty()) {
            for (WineLockerListModel wineLocker : mWineLockerList.getLockers()) {
                if (wineLocker.getLockerID() == lockerId) {
                    myWineLocker = wineLocker;
                    locationID = wineLocker.getLocationID();
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the locker details have loaded, every resume runs the full argument and network
        // setup again.
        if (lockerDetails == null) {
            getArgumentData();
        } else if (isViewsDestroy) {
            isViewsDestroy = false;
            if (myWineLocker != null) {
                setView(myWineLocker);
            }
            setWineListView(lockerWinesList);
            // Paging is reset so setCommentView draws the first five comments into the new view.
            currentIndexComment = 0;
            isEndOfComment = false;
            setCommentView();
        }
    }

}
