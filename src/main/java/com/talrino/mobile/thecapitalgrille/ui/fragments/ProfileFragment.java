package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.GiftCardsActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ProfileTabsPagerAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.ui.view.RoundedImageView;
import com.talrino.mobile.thecapitalgrille.ui.view.SlidingTabPagerLayout;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.MobilePayUtil;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;
import com.dorvavio.droid.talrino.util.PicassoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ProfileFragment extends CustomFragment implements View.OnClickListener, MessagesProfileFragment.OnUnreadMessageListener {

    private static final String CONSTANT_PROFILE_PIC = "profile_pic";
    private static final String CONSTANT_JPG_EXTENSION = ".jpg";
    private static  final String CONSTANT_IO_EXCEPTION = "an io exception was thrown";
    /**
     * The profile picture is keyed in preferences by the saved-path key, a slash and the user's
     * email, so each account on the device keeps its own stored path.
     */
    private static final String CONSTANT_FILE_NOT_FOUND = "a file not found exception was thrown";
    private static final String CONSTANT_BASE_EXCEPTION = "a base exception was thrown";
    private static final String CONSTANT_EXCEPTION_THROWN = "an exception was thrown";
    private static final String CONSTANT_HTTP = "http";
    private static final String CONSTANT_TCG_PATH = "/thecapitalgrille/";

    private static final String JSON_OBJECT_USERID = "userId";
    private static final String JSON_OBJECT_PICTURE = "picture";
    private static final String PATTERN_DATE_FORMAT = "yyyyMMdd_HHmmss";

    private static final String CONSTANT_SERVICE_ERROR = "Service error";

    private TextView userName;
    private TextView emailId;

    private SlidingTabPagerLayout mSlidingTabLayout;
    private ProfileTabsPagerAdapter mAdapter;
    private ViewPager viewPager;

    private RoundedImageView photoProfile;
    private TextView signOut;
    private FrameLayout accountIdVip;
    private FrameLayout starIdVip;

    private boolean showMessage = false;

    CustomMenuItem editMenuView;

    public static final int GALLERY_PICTURE = 1;
    protected static final int ORDER_HISTORY_REQUEST_CODE = 2;

    private TextView unreadMessageBadgeText;

    public static final int PICK_FROM_GALLERY = 5;

    private UserProfileModel profileModel;

    private Bitmap newProfileBitmap;
    private boolean isPhotoProfileChange = false;
    private String imageUrlTodelete = "";

    private boolean isCardMandateShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommonUtils.setThemeToView(view, "Olive");

        photoProfile = (RoundedImageView) view.findViewById(R.id.photo_profile);
        photoProfile.setOnClickListener(this);

        userName = (TextView) view.findViewById(R.id.user_name);
        emailId = (TextView) view.findViewById(R.id.email_id);

        signOut = (TextView) view.findViewById(R.id.sign_out_profile);

        accountIdVip = (FrameLayout) view.findViewById(R.id.account_id_vip);
        starIdVip = (FrameLayout) view.findViewById(R.id.star_profile);

        unreadMessageBadgeText = (TextView) view.findViewById(R.id.unread_message_badge_text);
        unreadMessageBadgeText.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.profile_pager);
        mAdapter = new ProfileTabsPagerAdapter(getChildFragmentManager(), this);

        checkVip();

        viewPager.setAdapter(mAdapter);
        // A limit of 3 keeps the tab fragments alive while switching pages, so the messages tab
        // can keep reporting unread counts through onUnreadMessageReceived.
        viewPager.setOffscreenPageLimit(3);
        // The page index 1 opens the messages tab when setShowMessage(true) was called before the
        // view was created. The adapter is told the position directly because setCurrentItem
        // doesn't fire the page listener added further down.
        if(showMessage) {
            viewPager.setCurrentItem(1);
            mAdapter.onChangePosition(1);
        } else {
            viewPager.setCurrentItem(0);
            mAdapter.onChangePosition(0);
        }

        signOut.setOnClickListener(v -> {
            MobilePayUtil.resetMobilePayChargeBackData(getActivity());
            sendNavigationData(FragmentNavigation.SIGN_OUT, null);
        });

        mSlidingTabLayout = (SlidingTabPagerLayout) view.findViewById(R.id.tabs);
        mSlidingTabLayout.setDistributeEvenly(true); /* Assigns equal weight to each tab */
        mSlidingTabLayout.setViewPager(viewPager);

        UserProfileModel userProfileModel = getUserProfile();
        Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.ic_profile_default);

        if(userProfileModel != null && userProfileModel.getUserInfo() != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();

            checkCardAcknowledgement();

            if (!CommonUtils.isEmptyTextOrNull(userInfoModel.getEmail())) {
                /*handle with the file path */
                String temPath  = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH+"/"+userProfileModel.getUserInfo().getEmail());
                if(temPath != null) {
                    setPhotoProfile(temPath);
                } else {
                    photoProfile.setImageDrawable(defaultDrawable);
                    photoProfile.setClickable(true);

                }

            } else {
                photoProfile.setImageDrawable(defaultDrawable);
                photoProfile.setClickable(true);
            }

        } else {
            photoProfile.setImageDrawable(defaultDrawable);
            photoProfile.setClickable(true);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mAdapter.onChangePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Marked after the whole view is set up, so reaching the profile screen once counts the
        // user as returning.
        PreferenceManager.IS_RETURNING_USER.setBooleanValue(getActivity(), true);
    }

    /**
     * For Google or Facebook logins the value is treated as a remote image and loaded through
     * Picasso, and the photo is made unclickable so it can't be replaced locally; for other logins
     * it is read as a local file path.
     */
    private void setPhotoProfile(String mProfilePicUrl) {
        if(PreferenceManager.IS_GOOGLE_LOGIN.getBooleanValue(getContext()) || PreferenceManager.IS_FB_LOGIN.getBooleanValue(getContext())) {
            PicassoUtil.getInstance().loadImage(getActivity(), photoProfile, mProfilePicUrl);
            photoProfile.setClickable(false);
        } else {
            Uri fileUrl = Uri.fromFile(new File(mProfilePicUrl));
            photoProfile.setImageURI(fileUrl);
            photoProfile.setClickable(true);
        }

    }

    /**
     * Reads the cached profile JSON, not the fresh service response, so VIP badges reflect
     * whatever was cached when the view was built. When the profile or its user info is missing,
     * the badge visibility is left as the layout defines it.
     */
    private void checkVip(){

        profileModel =  CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);

        if(profileModel != null && profileModel.getUserInfo() != null){
            if(profileModel.getUserInfo().getGuestDesignations() != null && profileModel.getUserInfo().getGuestDesignations().size() != 0){
                if(CommonUtils.isVipUser(profileModel)){
                    accountIdVip.setVisibility(View.VISIBLE);
                    starIdVip.setVisibility(View.VISIBLE);

                } else {
                    accountIdVip.setVisibility(View.GONE);
                    starIdVip.setVisibility(View.GONE);
                }
            }else{
                accountIdVip.setVisibility(View.GONE);
                starIdVip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);

        MenuItem menuitem = menu.findItem(R.id.menu_edit);
        editMenuView = (CustomMenuItem) MenuItemCompat.getActionView(menuitem);
        editMenuView.setTitle(menuitem.getTitle());
        editMenuView.setContentDescription(menuitem.getTitle() + " Profile, double tap to go to account settings");
        editMenuView.setMenuItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingActivity = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingActivity);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the gallery option is handled; choosing it rechecks permission with request code 100,
     * which onActivityResult also uses for the picked image.
     */
    private void selectImage() {

        final CharSequence[] items = {getString(R.string.profile_choose_from_gallery_title), getString(R.string.profile_cancel_title)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.profile_add_photo_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            /*As of now app supports gallery upload only */
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.profile_choose_from_gallery_title))) {
                    // The pick is started only when isPermissionsAllowed passes; otherwise nothing
                    // happens in this callback.
                    if (isPermissionsAllowed(true, 100)) {
                        chooseImage(false);
                    }

                } else if (items[item].equals(getString(R.string.profile_cancel_title))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Refreshes the cached profile from the service. The cache is overwritten only when the
     * response passes isProfileResponseValid, so a bad response leaves the old profile in place.
     * The progress dialog is closed on both success and failure.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            progressDialog(true);

            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);
                    if(CommonUtils.isProfileResponseValid(userProfileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                    }
                    progressDialog(false);
                }

                @Override
                public void onFailure(String message) {
                    progressDialog(false);
                }
            });

        } catch (BaseException e) {
            Log.e("ERROR", CONSTANT_BASE_EXCEPTION, e);
            progressDialog(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code, including a cancelled
        // gallery pick.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 100:
                    doGalleryPicture(data);

                    break;
                case ORDER_HISTORY_REQUEST_CODE:
                    orderHistoryRequestCode(resultCode);

                    break;
            }
        }
    }

    private void orderHistoryRequestCode(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Intent giftCardActivityIntent = new Intent(getActivity(), GiftCardsActivity.class);
            startActivity(giftCardActivityIntent);
            getActivity().finish();
        }
    }

    /**
     * Stores the picked image and marks the photo as changed. A missing intent or URI, or any
     * exception while saving or decoding, reports a usage error and shows the generic error alert
     * instead.
     */
    private void doGalleryPicture(Intent data) {

        try {


            if (data == null || data.getData() == null) {
                CommonUtils.setAnalyticsForUsageError("Profile",CONSTANT_SERVICE_ERROR,"SERVER_ERROR");
                showAlertDialog(getString(R.string.error_completing_request));
                return;
            }

            // Falls back to a fixed key when no cached profile exists, so the saved path is still
            // written somewhere consistent. It still reaches getEmail when the profile exists but
            // has no user info.
            String filePath = "userIdentifier";
            if(getUserProfile() != null) {
                filePath = getUserProfile().getUserInfo().getEmail();
            }

            File file = handleImageRequest(data, filePath, photoProfile);

            // The path is saved before the bitmap is decoded, so the preference points to the file
            // even if decoding fails afterwards.
            PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH+"/"+filePath, file.getPath());

            InputStream inputStream = new FileInputStream(file);
            newProfileBitmap = BitmapFactory.decodeStream(inputStream);

            isPhotoProfileChange = true;

        } catch (Exception e) {
            Log.e("ERROR", CONSTANT_EXCEPTION_THROWN, e);
            CommonUtils.setAnalyticsForUsageError("Profile", CONSTANT_SERVICE_ERROR, "SERVER_ERROR");
            showAlertDialog(getString(R.string.error_completing_request));
            return;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The photo and the edit menu both require storage permission first; when it is
            // missing, selectImage runs later from onRequestPermissionsResult.
            case R.id.photo_profile :
            case R.id.menu_edit :
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
                }else{
                    selectImage();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since exactly one permission is requested under
        // PICK_FROM_GALLERY.
        if (requestCode == PICK_FROM_GALLERY && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        }
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.user_profile;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    /**
     * A null cached value is turned into an empty string before parsing; what the parse returns
     * for it depends on convertJsonToClass.
     */
    private UserProfileModel getUserProfile() {
        String strUserProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

        if (strUserProfile == null)

            strUserProfile = "";

        UserProfileModel tempUserProfile = CommonUtils.convertJsonToClass(strUserProfile, UserProfileModel.class);

        return tempUserProfile;
    }

    @Override
    public void onResume() {
        super.onResume();

        setProfileView();
    }

    /**
     * Runs on every resume so name and email changes made in settings show when returning. Names
     * are shown in title case, for example "jOHN" becomes "John"; an empty or missing first or last
     * name is left blank.
     */
    private void setProfileView() {
        TalrinoAnalyticUtils.setStateAnalytic("Profile", null);
        UserProfileModel userProfile = getUserProfile();

        if(userProfile != null && userProfile.getUserInfo() != null) {
            if(userProfile.getUserInfo().getName() != null) {
                String firstName = userProfile.getUserInfo().getName().getFirstname();
                String lastName = userProfile.getUserInfo().getName().getLastname();

                String firstNameCase = CommonUtils.isEmptyTextOrNull(firstName) ? "" : firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
                String lastNameCase = CommonUtils.isEmptyTextOrNull(lastName) ? "" : lastName.substring(0, 1).toUpperCase() + lastName.substring(1).toLowerCase();

                userName.setText(firstNameCase + " " + lastNameCase);
            }
            emailId.setText(userProfile.getUserInfo().getEmail());
        }

        signOut.setText(CommonUtils.getSpanText(getActivity().getString(R.string.sign_out), true));

    }

    /**
     * Mirrors the count into TOTAL_MESSAGES and always notifies the host, so other badges update
     * even when the count drops to zero. Counts below zero are stored as 0.
     */
    @Override
    public void onUnreadMessageReceived(int unReadMessageCount) {

        if(unReadMessageCount > 0) {
            unreadMessageBadgeText.setVisibility(View.VISIBLE);
            unreadMessageBadgeText.setText(Integer.toString(unReadMessageCount));
            PreferenceManager.TOTAL_MESSAGES.setIntegerValue(getActivity(), unReadMessageCount);
        } else {
            unreadMessageBadgeText.setVisibility(View.GONE);
            PreferenceManager.TOTAL_MESSAGES.setIntegerValue(getActivity(), 0);
        }

        sendNavigationData(FragmentNavigation.UPDATE_MESSAGE_COUNT, null);

    }

    public void setShowMessage(boolean toMessage) {
        showMessage = toMessage;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * The flag keeps the card acknowledgement dialog to once per fragment instance, even though
     * onViewCreated runs again whenever the view is recreated.
     */
    private void checkCardAcknowledgement(){

        if(!isCardMandateShowed && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())){
            isCardMandateShowed = true;
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }
}
