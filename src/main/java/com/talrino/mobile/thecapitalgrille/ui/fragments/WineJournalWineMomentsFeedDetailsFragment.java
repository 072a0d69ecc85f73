/*
 * Shows one wine moment from a feed in detail (poster, notes, date, location, wine facts, photos
 * and like count) and lets the viewer like, unlike or report it. onCreate reads the moment from
 * the fragment arguments, then reads login state, liked moment ids and the user's own moments from
 * the profile JSON stored in PreferenceManager. onViewCreated wires the click targets and fills
 * the views. Likes and reports go through WineMomentsService behind a progress dialog, then edit
 * the cached profile, write it back to preferences and notify the host's listeners. Guests are
 * sent to AuthenticationActivity, and the pending action resumes in onActivityResult.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.InputPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.network.service.WineMomentsService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineMomentImageAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineMomentFeedsModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.ProfanityValidator;
import com.talrino.mobile.thecapitalgrille.util.WineMomentUtil;
import com.google.gson.JsonObject;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.LOG;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.MyWineMomentModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.ui.model.WineModel;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

public class WineJournalWineMomentsFeedDetailsFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to resume
     * a report (200) or a like (300) after login.
     */
    private static final int REQUEST_LOGIN_REPORT = 200;
    private static final int REQUEST_LOGIN_LIKE = 300;
    private View rootView;
    private LinearLayout reportButton;
    private LinearLayout likeLayout;
    private ImageView wineFeedPhoto;
    private ImageView wineFeedWineImage;
    private ImageView wineFeedLabel;
    private ImageView wineFeedVarietalImage;
    private ImageView wineFeedVintageImage;
    private ImageView wineFeedRegionImage;
    private ImageView wineFeedLikeButton;
    private TextView wineFeedUserName;
    private TextView wineFeedLocation;
    private TextView wineFeedDate;
    private TextView wineFeedMomentNotes;
    private TextView wineFeedLike;
    private TextView wineName;
    private TextView wineFeedVarietalTitle;
    private TextView wineFeedVarietalName;
    private TextView wineFeedVintageTitle;
    private TextView wineFeedVintageName;
    private TextView wineFeedRegionTitle;
    private TextView wineFeedRegionName;
    private TextView wineFeedWineNotes;
    private LinearLayout superWineUserLayout;
    private LinearLayout varietalAndVintageLayout;
    private LinearLayout wineFeedVarietalLayout;
    private LinearLayout wineFeedVintageLayout;
    private LinearLayout wineFeedLocationLayout;
    private LinearLayout wineFeedRegionLayout;
    private LinearLayout wineDetailsWineNotesSection;
    private LinearLayout wineDetailsLayout;
    private UltraViewPager ultraViewPager;
    private WineMomentImageAdapter mAdapter;
    /**
     * Photo URLs for the slider, taken from the feed model in setBundleArguments; setImageSlider
     * calls size() on it, so it must be set before the view is built.
     */
    private List<String> imageUrls;
    private WineMomentFeedsModel wineMomentsFeedData;
    /**
     * Mirrors the like icon and is changed only by setLikeButtonImage; validateLiked reads it to
     * choose between liking and unliking.
     */
    private boolean isLiked = false;
    private String thisMomentId;
    /**
     * Refreshed from preferences in getUserProfile and setUpdatedUserProfile, so it can change
     * after a login round trip.
     */
    private boolean isLogin;
    /**
     * These four lists start empty in initList; getUserProfile replaces the moment and liked-id
     * lists with the profile's own lists when present, and fills the genome id lists.
     */
    private List<MyWineMomentModel> myMoments;
    private List<Integer> tryGenomeId;
    private List<Integer> lovedGenomeId;
    private List<String> myLikedMomentIds;
    /**
     * Cached profile parsed from preferences; like and report handlers edit its lists in place and
     * then write it back through setUpdatedUserProfile.
     */
    private UserProfileModel userProfile;
    /**
     * The report and like listeners are called without a null check from the service callbacks and
     * post-login handlers, so the host must set them before those run.
     */
    private WineMomentsListener.OnReportedMoment reportedMomentListener;
    private WineMomentsListener.LoadMyVault loadMyVaultListener;
    private WineMomentsListener.LikeMomentListener likeMomentListener;

    /**
     * Order matters: initList must run before getUserProfile, because
     * extractGenomeIdFromUserMoments adds to the genome id lists that initList creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBundleArguments();
        initList();
        getUserProfile();
    }

    /**
     * Expects the feed model under "MOMENTS_FEED_DATA"; when arguments exist the model is
     * dereferenced at once, and when there are none every moment field stays null.
     */
    private void setBundleArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            wineMomentsFeedData = (WineMomentFeedsModel) arguments.getSerializable("MOMENTS_FEED_DATA");
            imageUrls = wineMomentsFeedData.getImageUrls();
            thisMomentId = wineMomentsFeedData.getMomentId();
        }
    }

    private void initList() {
        myMoments = new ArrayList<>();
        tryGenomeId = new ArrayList<>();
        lovedGenomeId = new ArrayList<>();
        myLikedMomentIds = new ArrayList<>();
    }

    /**
     * When logged in, parses the stored profile JSON; each list is replaced only when the profile
     * holds it, otherwise the earlier value (the empty default) is kept. Also called after a
     * successful login to reload state.
     */
    private void getUserProfile() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            userProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            // After this assignment myLikedMomentIds is the same list object the profile holds, so
            // later add/remove calls on the profile list are seen here too.
            if (userProfile != null && userProfile.getUserInfo() != null && userProfile.getUserInfo().getLikedMomentId() != null) {
                myLikedMomentIds = userProfile.getUserInfo().getLikedMomentId();
            }
            if (userProfile != null && userProfile.getUserInfo() != null && userProfile.getUserInfo().getMyWineMoments() != null) {
                myMoments = userProfile.getUserInfo().getMyWineMoments();
                extractGenomeIdFromUserMoments();
            }
        }
    }

    /**
     * Serializes the in-memory profile back to the USER_PROFILE preference, but only while the
     * login flag is still set, so later reads from preferences (getUserInfo) see the new liked or
     * reported ids.
     */
    private void setUpdatedUserProfile() {
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        if (isLogin) {
            String userJsonString = CommonUtils.convertClassToJson(userProfile);
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userJsonString);
        }
    }

    /**
     * Sorts the user's own moments by label, ignoring case: "loved" goes to lovedGenomeId, "try"
     * to tryGenomeId, any other label is skipped. The wine id string goes through Integer.valueOf,
     * so a non-numeric id throws NumberFormatException; for example a moment labelled "LOVED" with
     * wine id "42" adds 42 to the loved list.
     */
    private void extractGenomeIdFromUserMoments() {
        for (MyWineMomentModel moment : myMoments) {
            String label = moment.getLabel();
            WineModel wine = moment.getWine();
            if ("loved".equalsIgnoreCase(label)) {
                lovedGenomeId.add(Integer.valueOf(wine.getId()));
            }
            if ("try".equalsIgnoreCase(label)) {
                tryGenomeId.add(Integer.valueOf(wine.getId()));
            }
        }
    }

    /**
     * Only inflates the layout and looks up views; binding data is left to onViewCreated, once
     * every reference is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wine_journal_wine_moments_feed_details, container, false);
        ultraViewPager = rootView.findViewById(R.id.ultra_viewpager_wine_feed_details_layout);
        wineFeedPhoto = rootView.findViewById(R.id.wine_feed_photo);
        wineFeedUserName = rootView.findViewById(R.id.wine_feed_name);
        wineFeedMomentNotes = rootView.findViewById(R.id.moment_notes);
        wineFeedLocationLayout = rootView.findViewById(R.id.wine_feed_details_location_layout);
        wineFeedLocation = rootView.findViewById(R.id.wine_location_info);
        wineFeedDate = rootView.findViewById(R.id.wine_feed_date);
        likeLayout = rootView.findViewById(R.id.moment_feed_details_like_layout);
        wineFeedLikeButton = rootView.findViewById(R.id.like_icon);
        wineFeedLike = rootView.findViewById(R.id.wine_feed_likes);
        wineFeedWineImage = rootView.findViewById(R.id.wine_image);
        wineFeedLabel = rootView.findViewById(R.id.wine_label);
        wineName = rootView.findViewById(R.id.wine_name);
        superWineUserLayout = rootView.findViewById(R.id.super_wine_user_layout);
        wineDetailsLayout = rootView.findViewById(R.id.wine_details_layout);
        varietalAndVintageLayout = rootView.findViewById(R.id.varietal_vintage_section);
        wineFeedVarietalLayout = rootView.findViewById(R.id.varietal_layout);
        wineFeedVarietalImage = rootView.findViewById(R.id.varietal_icon);
        wineFeedVarietalTitle = rootView.findViewById(R.id.varietal_title);
        wineFeedVarietalName = rootView.findViewById(R.id.varietal_name);
        wineFeedVintageLayout = rootView.findViewById(R.id.vintage_layout);
        wineFeedVintageImage = rootView.findViewById(R.id.vintage_icon);
        wineFeedVintageTitle = rootView.findViewById(R.id.vintage_title);
        wineFeedVintageName = rootView.findViewById(R.id.vintage_name);
        wineFeedRegionLayout = rootView.findViewById(R.id.region_layout);
        wineFeedRegionImage = rootView.findViewById(R.id.region_icon);
        wineFeedRegionTitle = rootView.findViewById(R.id.region_title);
        wineFeedRegionName = rootView.findViewById(R.id.region_name);
        wineDetailsWineNotesSection = rootView.findViewById(R.id.my_wine_details_note_section);
        wineFeedWineNotes = rootView.findViewById(R.id.my_wine_details_note);
        reportButton = rootView.findViewById(R.id.report_button);
        return rootView;
    }

    /**
     * Listeners are wired first, then data is bound; setImageSlider and setLabel run even when
     * mappingDataToView returns early.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListenerView();
        mappingDataToView();
        setImageSlider();
        setLabel();
    }

    /**
     * Starts from the unliked state so isLiked is reset, then switches to liked only for a
     * logged-in user whose liked ids contain this moment id, compared ignoring case.
     */
    private void isMomentLiked() {
        setLikeButtonImage(false);
        if (isLogin && myLikedMomentIds != null && isMomentIdMatch(myLikedMomentIds, thisMomentId)) {
            setLikeButtonImage(true);
        }
    }

    /**
     * Any label other than "loved", null included, shows the try-it label.
     */
    private void setLabel() {
        if ("loved".equalsIgnoreCase(wineMomentsFeedData.getLabel())) {
            wineFeedLabel.setImageResource(R.drawable.loved_it_label);
        } else {
            wineFeedLabel.setImageResource(R.drawable.try_it_label);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Without the poster's user info nothing here is bound and the views keep their layout
     * defaults. The two container setters run after the per-field setters because they only hide
     * whole sections once every field is known to be empty.
     */
    private void mappingDataToView() {
        if (wineMomentsFeedData == null || wineMomentsFeedData.getUserInfo() == null) {
            return;
        }
        setUserPicture();
        setUserName();
        isMomentLiked();
        setLikeNumberText();
        setEnthusiastView();
        setMomentDate();
        setMomentNote();
        setMomentLocation();
        setWineName();
        setVarietal();
        setVintage();
        setWineImage();
        setRegion();
        setVarietalAndVintageLayout();
        setWineDetailsLayout();
        setWineNoteView();
    }

    /**
     * The second format argument is "s" only for counts above 1: 2 likes passes ("2", "s"), while
     * 0 or 1 passes an empty suffix.
     */
    private void setLikeNumberText() {
        int likeCount = wineMomentsFeedData.getNumberOfLikes();
        if (likeCount > 1) {
            wineFeedLike.setText(getResources().getString(R.string.wine_moment_likes, Integer.toString(likeCount), "s"));
        } else {
            wineFeedLike.setText(getResources().getString(R.string.wine_moment_likes, Integer.toString(likeCount), ""));
        }
    }

    /**
     * Maps the region name to an image path through CommonUtils.getRegionNamePath; Picasso shows
     * the region_details placeholder until it loads. An empty or null region hides the whole
     * region row.
     */
    private void setRegion() {
        if (!CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getRegion())) {
            String regionTitle = wineMomentsFeedData.getWine().getRegion();
            String regionImage = CommonUtils.getRegionNamePath(regionTitle);
            wineFeedRegionLayout.setVisibility(View.VISIBLE);
            wineFeedRegionName.setText(regionTitle);
            Picasso.with(getActivity()).load(regionImage).placeholder(R.drawable.region_details).into(wineFeedRegionImage);
        } else {
            wineFeedRegionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With no image URL the view keeps the drawable it has from the layout.
     */
    private void setWineImage() {
        String image = wineMomentsFeedData.getWine().getImageUrl();
        if (!CommonUtils.isEmptyTextOrNull(image)) {
            Picasso.with(getActivity()).load(image).placeholder(R.drawable.no_wine_image).into(wineFeedWineImage);
        }
    }

    /**
     * Vintage and varietal rows each hide on their own; setVarietalAndVintageLayout later hides
     * their shared section when both are empty.
     */
    private void setVintage() {
        if (!CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVintage())) {
            wineFeedVintageLayout.setVisibility(View.VISIBLE);
            wineFeedVintageName.setText(wineMomentsFeedData.getWine().getVintage());
        } else {
            wineFeedVintageLayout.setVisibility(View.GONE);
        }
    }

    private void setVarietal() {
        if (!CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVarietal())) {
            wineFeedVarietalLayout.setVisibility(View.VISIBLE);
            wineFeedVarietalName.setText(wineMomentsFeedData.getWine().getVarietal());
        } else {
            wineFeedVarietalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The name goes through decodeAndDeEscape before display, as the notes do.
     */
    private void setWineName() {
        wineName.setText(CommonUtils.decodeAndDeEscape(wineMomentsFeedData.getWine().getName()));
    }

    private void setMomentLocation() {
        if (!CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getLocation())) {
            wineFeedLocationLayout.setVisibility(View.VISIBLE);
            wineFeedLocation.setText(wineMomentsFeedData.getLocation());
        } else {
            wineFeedLocationLayout.setVisibility(View.GONE);
        }
    }

    private void setMomentNote() {
        // A null note shows as empty text; otherwise it is decoded and de-escaped first.
        String note = wineMomentsFeedData.getNote() != null ? CommonUtils.decodeAndDeEscape(wineMomentsFeedData.getNote()) : "";
        wineFeedMomentNotes.setText(note);
    }

    private void setMomentDate() {
        // A null posted date leaves the field blank instead of calling the formatter.
        String date = wineMomentsFeedData.getDatePosted() != null ? CommonUtils.getDateFormatted(wineMomentsFeedData.getDatePosted()) : "";
        wineFeedDate.setText(date);
    }

    /**
     * The badge row is also a click target; onClick opens the enthusiast tooltip for it.
     */
    private void setEnthusiastView() {
        if (wineMomentsFeedData.getUserInfo().isSuperWineUser()) {
            superWineUserLayout.setVisibility(View.VISIBLE);
        } else {
            superWineUserLayout.setVisibility(View.GONE);
        }
    }

    private void setUserName() {
        // First and last name are joined with one space, so each Name getter must return a value
        // object.
        String name = wineMomentsFeedData.getUserInfo().getName().getFirstname() + " " + wineMomentsFeedData.getUserInfo().getName().getLastname();
        wineFeedUserName.setText(name);
    }

    /**
     * Picasso shows ic_profile_default until the poster's picture has loaded.
     */
    private void setUserPicture() {
        String picture = wineMomentsFeedData.getUserInfo().getPicture();
        Picasso.with(getActivity()).load(picture).placeholder(R.drawable.ic_profile_default).into(wineFeedPhoto);
    }

    /**
     * Only hides; the section is never set back to visible here, so it keeps the layout's
     * visibility when either value is present.
     */
    private void setVarietalAndVintageLayout() {
        if (CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVarietal()) &&
                CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVintage())) {
            varietalAndVintageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole details block only when varietal, vintage and region are all empty; one
     * present value keeps it in its layout state.
     */
    private void setWineDetailsLayout() {
        if (CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVarietal()) &&
                CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getVintage()) &&
                CommonUtils.isEmptyTextOrNull(wineMomentsFeedData.getWine().getRegion())) {
            wineDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The wine note is shown only when it is non-empty after decoding and the wine's type equals
     * "public" ignoring case; for example a "private" wine with a note still hides the section.
     */
    private void setWineNoteView() {
        String wineNote = wineMomentsFeedData.getWine().getNote() != null ? CommonUtils.decodeAndDeEscape(wineMomentsFeedData.getWine().getNote()) : "";
        if (TextUtils.isEmpty(wineNote) || !"public".equalsIgnoreCase(wineMomentsFeedData.getWine().getType())) {
            wineDetailsWineNotesSection.setVisibility(View.GONE);
        } else {
            wineDetailsWineNotesSection.setVisibility(View.VISIBLE);
            wineFeedWineNotes.setText(wineNote);
        }
    }

    /**
     * These three getters read the profile fresh from preferences rather than the cached
     * userProfile, so they see what the login flow just stored. With no stored user info they
     * return an empty list, otherwise whatever list the model holds.
     */
    private List<String> getReportedMomentIds() {
        List<String> reportedMomentIds = new ArrayList<>();
        UserInfoModel userInfoModel = getUserInfo();
        if (userInfoModel != null) {
            reportedMomentIds = userInfoModel.getReportedMomentId();
        }
        return reportedMomentIds;
    }

    private List<String> getLikedMomentIds() {
        List<String> likedMomentIds = new ArrayList<>();
        UserInfoModel userInfoModel = getUserInfo();
        if (userInfoModel != null) {
            likedMomentIds = userInfoModel.getLikedMomentId();
        }
        return likedMomentIds;
    }

    private List<String> getMyMomentIds() {
        List<String> myMomentIds = new ArrayList<>();
        UserInfoModel userInfoModel = getUserInfo();
        if (userInfoModel != null) {
            myMomentIds = userInfoModel.getMomentIds();
        }
        return myMomentIds;
    }

    /**
     * Parses the USER_PROFILE JSON again on each call and returns null when no profile can be
     * parsed.
     */
    private UserInfoModel getUserInfo() {
        UserInfoModel userInfo = null;
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (userProfileModel != null) {
            userInfo = userProfileModel.getUserInfo();
        }
        return userInfo;
    }

    /**
     * The fragment itself handles all three clicks; onClick tells them apart by view id.
     */
    private void setListenerView() {
        likeLayout.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        superWineUserLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.report_button:
                reportMoment();
                break;
            case R.id.moment_feed_details_like_layout:
                validateLiked();
                break;
            case R.id.super_wine_user_layout:
                CommonUtils.showEnthusiastTooltip(getActivity());
                break;
        }
    }

    /**
     * Guests go to login with the report request code, so onActivityResult can resume reporting
     * afterwards.
     */
    private void reportMoment() {
        if (isLogin) {
            showReportModal();
        } else {
            openLoginPage(true);
        }
    }

    /**
     * isLiked flips the action: an unliked moment is liked, a liked one is unliked; guests go to
     * login with the like request code.
     */
    private void validateLiked() {
        if (isLogin) {
            if (!isLiked) {
                likeTheMoment();
            } else {
                unlikeTheMoment();
            }
        } else {
            openLoginPage(false);
        }
    }

    /**
     * Uses the same likeThisPost endpoint as liking, with the flag in the body set to false. On
     * success the progress dialog stays open until getUpdatedNumberOfLikes finishes; each error
     * path closes it here.
     */
    private void unlikeTheMoment() {
        //unlike the moment
        final String momentId = wineMomentsFeedData.getMomentId();
        final String servicePostBody = WineMomentUtil.getLikeServicePostBody(getActivity(), momentId, false);
        try {
            progressDialog(true);
            WineMomentsService.getInstance().likeThisPost(getActivity(),
                    servicePostBody, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            if (!CommonUtils.isResponseError(result.toString())) {
                                getUpdatedNumberOfLikes(momentId, false);
                            } else {
                                progressDialog(false);
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (Exception ex) {
            LOG.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Runs only after the like or unlike call has succeeded; fetches the moment again to get a
     * fresh like count. On failure it passes -1, which reCountLikeNumber treats as "use the count
     * from the arguments", and the icon still changes because the server call itself went through.
     */
    private void getUpdatedNumberOfLikes(final String momentId, final boolean liked) {
        try {
            WineMomentsService.getInstance().getWineMomentDetails(getActivity(), momentId, new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object result) {
                    WineMomentFeedsModel wineMomentFeedDetail = CommonUtils.convertJsonToClass(result.toString(), WineMomentFeedsModel.class);
                    updateMomentUI(momentId, liked, wineMomentFeedDetail.getNumberOfLikes());
                    progressDialog(false);
                }

                @Override
                public void onFailure(String errorMessage) {
                    updateMomentUI(momentId, liked, -1);
                    progressDialog(false);
                }
            });
        } catch (BaseException e) {
            updateMomentUI(momentId, liked, -1);
            progressDialog(false);
        }
    }

    /**
     * Does nothing unless a profile was loaded. Otherwise it adds or removes the moment id in the
     * profile's liked list, reports the count (possibly -1) to likeMomentListener, updates the
     * icon, saves the profile and redraws the count. The isLiked parameter hides the field of the
     * same name.
     */
    private void updateMomentUI(String momentId, boolean isLiked, int likeCount) {
        if (userProfile != null) {
            // Pointing myLikedMomentIds at the profile list keeps setLikeMomentView's contains
            // check in step with the add or remove just below.
            myLikedMomentIds = userProfile.getUserInfo().getLikedMomentId();
            if (!isLiked) {
                userProfile.getUserInfo().getLikedMomentId().remove(momentId);
                likeMomentListener.unlikeMoment(momentId, likeCount);
                setLikeMomentView(false, momentId);
            } else {
                userProfile.getUserInfo().getLikedMomentId().add(momentId);
                likeMomentListener.likeMoment(momentId, likeCount);
                setLikeMomentView(true, momentId);
            }
            setUpdatedUserProfile();
            reCountLikeNumber(likeCount);
        }
    }

    /**
     * Mirrors unlikeTheMoment with the flag set to true.
     */
    private void likeTheMoment() {
        //like the moment
        final String momentId = wineMomentsFeedData.getMomentId();
        final String servicePostBody = WineMomentUtil.getLikeServicePostBody(getActivity(), momentId, true);
        try {
            progressDialog(true);
            WineMomentsService.getInstance().likeThisPost(getActivity(),
                    servicePostBody, new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            if (!CommonUtils.isResponseError(result.toString())) {
                                getUpdatedNumberOfLikes(momentId, true);
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            // Unlike the unlike path, the dialog is dismissed as soon as the count
                            // fetch starts; the fetch dismisses it again when it finishes.
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (Exception ex) {
            LOG.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * List membership outranks the requested state: if the id is still in the liked list the icon
     * shows liked. After an unlike removes "m1" the list no longer holds it, so the false passed
     * in is used.
     */
    private void setLikeMomentView(boolean isYesLike, String momentId) {
        if (myLikedMomentIds.contains(momentId)) {
            setLikeButtonImage(true);
        } else {
            setLikeButtonImage(isYesLike);
        }
    }

    /**
     * The only place that writes isLiked, which keeps the field and the icon in agreement.
     */
    private void setLikeButtonImage(boolean isYesLike) {
        isLiked = isYesLike;
        if (isYesLike) {
            wineFeedLikeButton.setImageResource(R.drawable.liked_selected);
        } else {
            wineFeedLikeButton.setImageResource(R.drawable.liked_unselected);
        }
    }

    /**
     * -1 means the fresh count could not be fetched, so the count from the original arguments is
     * shown; it does not include this like. For example, a failed fetch on a moment that arrived
     * with 3 likes shows 3 with the "s" suffix.
     */
    private void reCountLikeNumber(int count) {
        if (count == -1) {
            count = wineMomentsFeedData.getNumberOfLikes();
        }

        if (count > 1) {
            wineFeedLike.setText(getResources().getString(R.string.wine_moment_likes, Integer.toString(count), "s"));
        } else {
            wineFeedLike.setText(getResources().getString(R.string.wine_moment_likes, Integer.toString(count), ""));
        }
    }

    /**
     * The dialog cannot be closed by an outside tap. On the positive button the input is
     * lowercased and sent only if ProfanityValidator accepts it; otherwise the dialog stays open
     * with the text still in it.
     */
    private void showReportModal() {
        final InputPopupDialog reportPostDialog = new InputPopupDialog(getActivity());
        reportPostDialog.createDialog(getResources().getString(R.string.wine_moment_report_this_post),
                getResources().getString(R.string.done_text_button), getResources().getString(R.string.offline_positive_btn));
        reportPostDialog.setTitleColor(R.color.black);
        reportPostDialog.setCanceledOnTouchOutside(false);
        reportPostDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputComment = reportPostDialog.getInputText().toLowerCase();
                if (ProfanityValidator.isProfanityValid(getContext(), inputComment)) {
                    reportPostDialog.dismiss();
                    reportThisPostServiceCallback(inputComment);
                }
            }
        });
        reportPostDialog.show();
    }

    /**
     * Builds a JSON body from the stored user id, this moment's id and the lowercased comment.
     */
    private void reportThisPostServiceCallback(String inputComment) {
        final String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        final String momentId = wineMomentsFeedData.getMomentId();

        final JsonObject reportPostBodyObject = new JsonObject();
        reportPostBodyObject.addProperty("userId", userId);
        reportPostBodyObject.addProperty("momentId", momentId);
        reportPostBodyObject.addProperty("comment", inputComment);
        try {
            progressDialog(true);
            WineMomentsService.getInstance().reportThisPost(getActivity(),
                    reportPostBodyObject.toString(), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // On success the id is added to the cached reported list and saved,
                            // the host is told, and the back stack is popped to leave this screen;
                            // an error response only shows the service-off dialog.
                            if (!CommonUtils.isResponseError(result.toString())) {
                                if (userProfile != null) {
                                    //update local data and preference
                                    userProfile.getUserInfo().getReportedMomentId().add(momentId);
                                    setUpdatedUserProfile();
                                }
                                reportedMomentListener.onReportedMoment();
                                getFragmentManager().popBackStack();
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            progressDialog(false);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog(false);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (Exception ex) {
            LOG.e("ERROR", "an exception was thrown", ex);
            progressDialog(false);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The login screen gets a nested bundle under "intentFromOptionMenu" with fromOptionMenu set
     * to true; the request code records which action to resume.
     */
    private void openLoginPage(boolean isReport) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOptionMenu", true);
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        intent.putExtra("intentFromOptionMenu", bundle);
        if (isReport) {
            startActivityForResult(intent, REQUEST_LOGIN_REPORT);
        } else {
            startActivityForResult(intent, REQUEST_LOGIN_LIKE);
        }
    }

    /**
     * Only RESULT_OK resumes the action; a cancelled login leaves the screen and isLogin
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN_REPORT:
                if (resultCode == Activity.RESULT_OK) {
                    handleRequestReportAfterLogin();
                }
                break;
            case REQUEST_LOGIN_LIKE:
                if (resultCode == Activity.RESULT_OK) {
                    handleRequestLikeAfterLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * getUserProfile first reloads the cached profile and sets isLogin, so later actions act as a
     * logged-in user. If the moment is the user's own or was already reported, the host is told
     * and the screen is popped instead of showing the report dialog.
     */
    private void handleRequestReportAfterLogin() {
        getUserProfile();
        boolean momentOfReporter = false;
        String momentId = wineMomentsFeedData.getMomentId();
        List<String> reportedMomentId = getReportedMomentIds();
        List<String> myMomentIds = getMyMomentIds();
        boolean isReported = isMomentIdMatch(reportedMomentId, momentId);
        boolean isMyMoment = isMomentIdMatch(myMomentIds, momentId);
        if (isMyMoment || isReported) {
            momentOfReporter = true;
        }
        if (momentOfReporter) {
            reportedMomentListener.onReportedMoment();
            getFragmentManager().popBackStack();
        } else {
            showReportModal();
        }
    }

    /**
     * The user's own moment also goes through the report listener and pops the screen. An already
     * liked moment only sets the icon, so a second like request is not sent; any other moment is
     * liked at once. The local isLiked hides the field.
     */
    private void handleRequestLikeAfterLogin() {
        getUserProfile();
        boolean momentOfReporter = false;
        String momentId = wineMomentsFeedData.getMomentId();
        List<String> likedMomentId = getLikedMomentIds();
        List<String> myMomentIds = getMyMomentIds();
        boolean isLiked = isMomentIdMatch(likedMomentId, momentId);
        boolean isMyMoment = isMomentIdMatch(myMomentIds, momentId);
        if (isMyMoment) {
            momentOfReporter = true;
        }
        if (momentOfReporter) {
            reportedMomentListener.onReportedMoment();
            getFragmentManager().popBackStack();
        } else if (isLiked) {
            setLikeButtonImage(true);
        } else {
            likeTheMoment();
        }
    }

    /**
     * Linear, case-insensitive scan that stops at the first match; momentId must not be null
     * because equalsIgnoreCase is called on it, while null list entries just fail to match.
     */
    private boolean isMomentIdMatch(List<String> momentIds, String momentId) {
        boolean isMatched = false;
        for (int i = 0; i < momentIds.size(); i++) {
            if (momentId.equalsIgnoreCase(momentIds.get(i))) {
                isMatched = true;
                break;
            }
        }
        return isMatched;
    }

    /**
     * Returning 0 for the icon and title resources leaves the title to getActivityTitle, which the
     * base class centres as shouldTitleCenter asks.
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.wine_moment_title);
    }

    /**
     * Clears the old adapter before setting a new one built from imageUrls; the bullet indicator
     * is added only when there is more than one image, so one photo shows no dots.
     */
    private void setImageSlider() {
        ultraViewPager.setVisibility(View.VISIBLE);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        ultraViewPager.setAdapter(null);
        mAdapter = new WineMomentImageAdapter(getActivity(), imageUrls, false);
        ultraViewPager.setAdapter(mAdapter);

        //Sets bullet indicator if more than 1 image is shown on the page
        if (imageUrls.size() > 1) {
            setBulletIndicator(ultraViewPager);
        }
    }

    /**
     * The dot radius is 4dp converted to pixels for the screen density. The indicator is placed
     * bottom-centre with a 15-pixel bottom margin, and build() must come last to apply these
     * settings.
     */
    private void setBulletIndicator(final UltraViewPager pager) {
        pager.initIndicator();
        pager.getIndicator()
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(getResources().getColor(R.color.tcg_orange))
                .setNormalColor(getResources().getColor(R.color.dine_in_color))
                .setMargin(0, 0, 0, 15)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        pager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        pager.getIndicator().build();
    }

    /**
     * Receives the callback fired after a report, or when a post-login check finds the moment is
     * the user's own or already reported.
     */
    public void setOnReportedMoment(WineMomentsListener.OnReportedMoment listener) {
        reportedMomentListener = listener;
    }

    public void setLoadMyVaultListener(WineMomentsListener.LoadMyVault listener) {
        loadMyVaultListener = listener;
    }

    /**
     * Receives the like and unlike callbacks with the moment id and the new count, or -1 when the
     * count could not be fetched.
     */
    public void setLikeVaultListener(WineMomentsListener.LikeMomentListener listener) {
        likeMomentListener = listener;
    }
}
