/*
 * Shows the signed-in guest's wine lockers at the preferred restaurant, or a sign-in prompt, or a
 * no-locker message. onActivityCreated reads the login flag and stored restaurant, refreshes the
 * profile, then goes through checkPreferredRestaurant and checkRequestFromDataBase. That path may
 * download the restaurant's wine list into the local database through AsyncCaller, then calls
 * setViewWineLocker and requestLockerForOwner. The fetched lockers are filtered to the restaurant
 * into lockerListData, and setLockerForWineGift walks them one at a time using mLoopRequestGift: a
 * received-gift request, then a sent-gift request, then the next locker, until
 * setViewWineLockerList renders rows and merges gift lists into the locker cache. Network
 * callbacks check isDestroy before touching the UI, and setParentFragment must be called before
 * the view is created.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AuthenticationActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerId;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotificationList;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CardAcknowledgementUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.talrino.mobile.thecapitalgrille.util.WineLockerListUtil;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ItemClickedListener so rows built by WineLockerListUtil report gift, thank-you, arrow
 * and phone taps back here by row position, which indexes lockerListData in the order it was
 * handed to the util.
 */
public class WineLockerItemFragment extends CustomFragment implements View.OnClickListener,
        WineLockerListUtil.ItemClickedListener {

    /**
     * Request code passed to startActivityForResult in openLogin and matched in onActivityResult.
     */
    public final static int REQUEST_LOGIN = 10;

    private LinearLayout wineLockerList = null;
    /**
     * Lockers at the current restaurant, replaced by a new list on each getLockerStatusByLocation
     * call; stays null until the first successful locker response, and setLockerForWineGift and
     * the row callbacks index into it.
     */
    private List<WineLockerListModel> lockerListData;
    private WineLockerListUtil wineLockerListUtil;
    private WineLockerModel wineLockerModel;
    private RestaurantDetail currentLocationData;
    private UserProfileModel userProfileModel;
    /**
     * Assigned in onViewCreated by casting the parent fragment set through setParentFragment.
     */
    private WineLockerItemClickedListener wineLockerItemClickedListener;
    /**
     * Filled in requestLockerForOwner; its token is reused by both gift requests and
     * onArrowWineLockerClicked. When it is null, setViewDoNotHaveLocker picks the no-account
     * message and getMyWineLockerData returns an empty ID list.
     */
    private SingleSignOnModel responseSingleSignOn;
    private boolean hasWineLockers = false;
    private LinearLayout notLoginWineLocker;
    private LinearLayout notWineText;
    private TextView mNotFoundWineText;
    private boolean isLogin;
    /**
     * Holds the fragment passed to setParentFragment; it is cast to WineLockerItemClickedListener
     * in onViewCreated, so a parent that does not implement that interface throws
     * ClassCastException there.
     */
    private Fragment wineLockerItemFragment;
    /**
     * Recorded by checkOwnerStatus and read right afterwards in onArrowWineLockerClicked; together
     * with lockerOwnerType it reflects the last matching owner entry found.
     */
    private String ownerID;
    /**
     * Owner type of the user on the locker last checked by checkOwnerStatus; compared with PRIMARY
     * for message counting and the detail warning flag.
     */
    private String lockerOwnerType;
    private static final String PRIMARY = "Primary";
    /**
     * Wine list response parsed by winePairingListener and written to the local database by
     * AsyncCaller.
     */
    private WineServiceModel mWines;
    /**
     * Gifts sent from every locker in the current loop, appended in requestWineGiftThankYouList
     * and cleared when a new locker response starts the loop.
     */
    private List<ViewGiftNotification> mGiftList;
    private ViewGiftNotificationList mViewNotificationList;
    /**
     * Index into lockerListData of the locker whose gift requests are in flight; set to 0 when a
     * new locker response arrives and in onPause, and incremented after each sent-gift request
     * completes.
     */
    private int mLoopRequestGift = 0;
    /**
     * Set in onDestroy; network callbacks check it so they do not show dialogs or change views for
     * a destroyed fragment.
     */
    private boolean isDestroy = false;
    /**
     * True from a login result until a content view is shown; while set, onClick ignores the
     * sign-in button.
     */
    private boolean isActivityResult = false;
    /**
     * Keeps a second AsyncCaller from writing wines while a previous write has not finished.
     */
    private boolean isRequesting = false;
    /**
     * Set at the end of onActivityCreated; refreshWineLocker only reloads once it is true.
     */
    boolean isFinishRender = false;
    public interface WineLockerItemClickedListener {
        void onWineLockerDetailItemClicked(int lockerId, String token, boolean isShowDialogWarning);
        void onWineGiftClicked(List<ViewGiftNotification> listNotification);
        void onWineGiftThankYouClicked(List<ViewGiftNotification> listNotification);
    }

    private NotificationCountListener notificationCountListener;

    public interface NotificationCountListener {
        void onGetNotificationCount(int notificationCount);
    }

    public void setParentFragment(Fragment parentFragment){
        wineLockerItemFragment = parentFragment;
    }

    /**
     * Writes the downloaded wines into the local wine database for the current restaurant number
     * on a background thread, so the main thread is not blocked by the insert.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Skips the write when another one is running, the fragment is destroyed or no wine
            // list was parsed.
            if (!isRequesting && !isDestroy && mWines != null) {
                isRequesting = true;
                WineListDBSource mWineDatabase = WineListDBSource.getInstance(getActivity());
                mWineDatabase.addWinesToDB(mWines.getWines(), currentLocationData.getRestaurantNumber());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the write and clears the flag so the next download can
            // be stored.
            isRequesting = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are switched between in showLoginOrCreateAccountContent,
        // setViewUserHaveLocker and setViewDoNotHaveLocker; one of the three containers is shown
        // at a time.
        wineLockerList = (LinearLayout) view.findViewById(R.id.wine_locker_list);
        notLoginWineLocker = (LinearLayout) view.findViewById(R.id.not_login_wine_locker);
        notWineText = (LinearLayout) view.findViewById(R.id.not_found_wine);
        mNotFoundWineText = (TextView) view.findViewById(R.id.not_found_wine_text);
        Button mSigninOrCreateButton = (Button) view.findViewById(R.id.signin_or_create_button);
        mSigninOrCreateButton.setOnClickListener(this);
        // The parent must already be set here; the listener is used by the gift, thank-you and
        // arrow callbacks.
        wineLockerItemClickedListener = (WineLockerItemClickedListener) wineLockerItemFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restaurant details come from the stored preferred-restaurant JSON;
        // checkRequestFromDataBase does nothing while this or its restaurant number is null.
        currentLocationData = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()),RestaurantDetail.class);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        try {
            // On success, only a response that passes isProfileResponseValid replaces the stored
            // profile; the model is then re-read from preferences, so it holds either the new or
            // the earlier stored profile before the locker load starts. Failure and the exception
            // path only read the stored profile and do not start a load.
            ProfileService.getInstance().getUserInfo(getActivity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    UserProfileModel profileModel = CommonUtils.convertJsonToClass(responseObj.toString(), UserProfileModel.class);
                    if (CommonUtils.isProfileResponseValid(profileModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseObj.toString());
                    }
                    userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                    checkPreferredRestaurant();
                }
                @Override
                public void onFailure(String errorMessage) {
                    userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        }
        // requestLockerForOwner clears this list and requestWineGiftThankYouList appends to it, so
        // it has to exist before a locker response is handled.
        mGiftList = new ArrayList<>();
        setHasOptionsMenu(false);
        // From here on refreshWineLocker may trigger a reload.
        isFinishRender = true;
        // A signed-out user sees the prompt at once; if the profile call succeeds,
        // setViewWineLocker shows the same prompt again.
        if (!isLogin) {
            showLoginOrCreateAccountContent();
        }
    }

    /**
     * Needs a restaurant number; without one nothing loads. When the restaurant's wine database is
     * missing, the download is started first, but because it is asynchronous the locker load that
     * follows does not wait for it.
     */
    protected void checkRequestFromDataBase() {
        if (currentLocationData != null && currentLocationData.getRestaurantNumber() != null) {
            WineListDBSource mWineDatabase = WineListDBSource.getInstance(getActivity());
            if (mWineDatabase.isDatabaseExist(currentLocationData.getRestaurantNumber())) {
                setViewWineLocker();
            } else {
                requestWineListDB();
                setViewWineLocker();
            }
        }
    }

    /**
     * Shows progress and sends the result to winePairingListener; a thrown BaseException hides
     * progress and shows the service-off dialog.
     */
    private void requestWineListDB() {
        try {
            progressDialog(true);
            WineLockerService.getInstance().getWineList(getActivity(), currentLocationData.getRestaurantNumber(), winePairingListener);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            if (!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "API error", "API_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Handles the wine list download: a body containing an "error" key is reported, with the
     * server message when hasErrorMessage finds one and the generic service-off text otherwise.
     * Any other body is parsed into mWines and stored through AsyncCaller. Only the error paths
     * hide the progress dialog here.
     */
    ServiceCallBack.ServiceListener winePairingListener = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object body) {
            try {
                // The body is parsed as a JSONObject only to test for the error key; a body that
                // is not a JSON object throws JSONException and is handled as a service-off case.
                JSONObject errorObject = new JSONObject(body.toString());
                if (errorObject.has("error")) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(body.toString(), ErrorModel.class);
                    progressDialog(false);
                    if (errorModel != null && !isDestroy) {
                        boolean isShowServerMessage = CommonUtils.hasErrorMessage(body.toString());
                        if (isShowServerMessage) {
                            showAlertDialog(errorModel.getError().getMessage());
                        }else {
                            showAlertDialog(getResources().getString(R.string.service_off_message));
                        }
                    } else if (!isDestroy) {
                        showAlertDialog(getResources().getString(R.string.service_off_message));
                    }
                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                } else if(!isDestroy){
                    mWines = CommonUtils.convertJsonToClass(body.toString(), WineServiceModel.class);
                    new AsyncCaller().execute();
                }
            } catch (JSONException ex) {
                Log.e("ERROR", "a json exception was thrown", ex);
                progressDialog(false);
                if (!isDestroy) {
                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            if(!isDestroy) {
                CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
            }
            progressDialog(false);
        }
    };

    /**
     * Re-reads the stored profile; lockers are requested only for users with at least one guest
     * designation who are VIP or key holders. Everyone else, and a profile that fails to parse,
     * gets the no-locker view.
     */
    private void setViewWineLocker() {
        if(!isLogin) {
            showLoginOrCreateAccountContent();
        }else {

        try {
            userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            if (userProfileModel != null &&  userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getGuestDesignations() != null && userProfileModel.getUserInfo().getGuestDesignations().size() != 0) {
                if (CommonUtils.isVipUser(userProfileModel) || CommonUtils.isKeyHolder(userProfileModel)) {
                    requestLockerForOwner();
                } else {
                    setViewDoNotHaveLocker();
                }
            } else {
                setViewDoNotHaveLocker();
            }
        } catch (JsonSyntaxException ex) {
            Log.e("ERROR", "a json syntax exception was thrown", ex);
            setViewDoNotHaveLocker();
        }
       }
    }

    /**
     * Hides progress, shows only the sign-in container and clears isActivityResult so the sign-in
     * button works again.
     */
    private void showLoginOrCreateAccountContent() {
        progressDialog(false);
        notLoginWineLocker.setVisibility(View.VISIBLE);
        notWineText.setVisibility(View.GONE);
        wineLockerList.setVisibility(View.GONE);
        isActivityResult = false;
    }

    /**
     * Fetches every locker the user owns with the single-sign-on ID and token. Without sign-on
     * data it shows the service-off dialog and the no-locker view; with it, an "error" body shows
     * the server message and a valid body starts the per-locker gift loop.
     */
    private void requestLockerForOwner() {
        progressDialog(true);
        responseSingleSignOn = CommonUtils.getUserSingleSignOn(getActivity());
        if (responseSingleSignOn != null) {
            try {
                WineLockerService.getInstance().wineLockerForOwner(getActivity(), String.valueOf(responseSingleSignOn.getUserID()), responseSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        try {
                            JSONObject object = new JSONObject(responseObject.toString());
                            if (object.has("error")) {
                                progressDialog(false);
                                ErrorModel errorModel = CommonUtils.convertJsonToClass(responseObject.toString(), ErrorModel.class);
                                if (errorModel != null && !isDestroy) {
                                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                                    showAlertDialog(errorModel.getError().getMessage());
                                }
                            } else {
                                wineLockerModel = CommonUtils.convertJsonToClass(responseObject.toString(), WineLockerModel.class);
                                if (wineLockerModel != null && !isDestroy) {
                                    // The cache receives all of the user's lockers, not only those
                                    // at this restaurant; setWineLockerToCache later merges gift
                                    // lists into the matching entries.
                                    CacheUtils.setLockersCache(getActivity(), wineLockerModel.getLockers());
                                    //Filter restaurant
                                    getLockerStatusByLocation();
                                    // The counter and gift list are reset before the loop starts,
                                    // so gifts from an earlier load are not carried into the
                                    // stored WINE_GIFT_BY_LOCKER value.
                                    mLoopRequestGift = 0;
                                    mGiftList.clear();
                                    setLockerForWineGift();
                                }
                            }
                        } catch (JSONException ex) {
                            Log.e("ERROR", "a json exception was thrown", ex);
                            progressDialog(false);
                            if (!isDestroy) {
                                CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressDialog(false);
                        if(!isDestroy) {
                            CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
            } catch (BaseException ex) {
                Log.e("ERROR", "a base exception was thrown", ex);
                progressDialog(false);
                if (!isDestroy) {
                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
        } else {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker Item service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
            setViewDoNotHaveLocker();
        }
    }

    /**
     * Starts the two gift requests for the locker at mLoopRequestGift. For example, with three
     * lockers, indices 0, 1 and 2 each run both requests, and after the third the counter is 3,
     * which equals the size, so setViewWineLockerList renders. An empty list goes straight to the
     * no-locker view.
     */
    private void setLockerForWineGift(){
        if (!lockerListData.isEmpty()) {
            if(mLoopRequestGift < lockerListData.size()) {
                requestWineGiftNotification(lockerListData.get(mLoopRequestGift), mLoopRequestGift);
            }
        } else {
            if (lockerListData.isEmpty()) {
                setViewDoNotHaveLocker();
            }
        }
    }

    /**
     * Loads gifts addressed to this locker, then always hands over to the sent-gift request for
     * the same locker on success, failure or exception, unless the fragment is destroyed. Each
     * call shows the progress dialog again.
     */
    private void requestWineGiftNotification(final WineLockerListModel wineLockerList, final int position) {
        progressDialog(true);
        try {
            WineLockerService.getInstance().getWineGiftByRecipientLockerId(getActivity(), String.valueOf(wineLockerList.getLockerID()), responseSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    if(!isDestroy) {
                        mViewNotificationList = CommonUtils.convertJsonToClass(object.toString(), ViewGiftNotificationList.class);
                        if (mViewNotificationList != null) {
                            setGiftNotification();
                        }
                        requestWineGiftThankYouList(wineLockerList, position);
                    }
                }

                // Keeps gifts whose recipient locker is this one and whose status is Originated,
                // ignoring case; the row's notification list is set only when at least one gift
                // matches, otherwise its earlier value stays.
                private void setGiftNotification() {
                    List<ViewGiftNotification> notificationList = new ArrayList<>();
                    for (ViewGiftNotification gift : mViewNotificationList.getGifts()) {
                        if (wineLockerList.getLockerID() == gift.getRecipientLockerID() && "Originated".equalsIgnoreCase(gift.getStatus())) {
                            notificationList.add(gift);
                            lockerListData.get(position).setGiftNotifications(notificationList);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    if (!isDestroy) {
                        requestWineGiftThankYouList(wineLockerList, position);
                    }
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            if (!isDestroy) {
                requestWineGiftThankYouList(wineLockerList, position);
            }
        }
    }

    /**
     * Loads gifts sent from this locker. Accepted or Declined gifts become the row's thank-you
     * list, and Originated ones become its reserved list. Failure and exception paths still
     * advance the counter so the loop moves on to the next locker.
     */
    private void requestWineGiftThankYouList(final WineLockerListModel wineLockerList, final int position) {
        try {
            WineLockerService.getInstance().getWineGiftByLockerId(getActivity(), String.valueOf(wineLockerList.getLockerID()), responseSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object object) {
                    if (!isDestroy) {
                        mViewNotificationList = CommonUtils.convertJsonToClass(object.toString(), ViewGiftNotificationList.class);
                        if (mViewNotificationList != null) {
                            // mGiftList collects gifts across every locker in this loop and is
                            // cleared when a new loop starts, so the stored WINE_GIFT_BY_LOCKER
                            // value holds the gifts of the latest load only.
                            mGiftList.addAll(mViewNotificationList.getGifts());
                            ViewGiftNotificationList wineGiftList = new ViewGiftNotificationList();
                            wineGiftList.setGifts(mGiftList);
                            // The stored JSON is rewritten after each locker, so once the loop
                            // finishes it holds the sent gifts of every locker in this load.
                            PreferenceManager.WINE_GIFT_BY_LOCKER.setStringValue(getActivity(), CommonUtils.convertClassToJson(wineGiftList));
                            List<ViewGiftNotification> thankYouList = new ArrayList<>();
                            List<ViewGiftNotification> receivedList = new ArrayList<>();
                            for (ViewGiftNotification gift : mViewNotificationList.getGifts()) {
                                if (wineLockerList.getLockerID() == gift.getLockerID()) {
                                    // Status comparisons ignore case; a gift with any other status
                                    // is left out of both lists.
                                    if ("Accepted".equalsIgnoreCase(gift.getStatus()) || "Declined".equalsIgnoreCase(gift.getStatus())) { //Accept or Decline
                                        thankYouList.add(gift);
                                        lockerListData.get(position).setGiftThankYou(thankYouList);
                                    } else if ("Originated".equalsIgnoreCase(gift.getStatus())) {
                                        receivedList.add(gift);
                                        lockerListData.get(position).setGiftReserved(receivedList);
                                    }
                                }
                            }
                            // The counter is advanced only after this locker's lists are stored,
                            // so setViewWineLockerList sees whether the last locker is done.
                            mLoopRequestGift++;
                            setViewWineLockerList();
                        }
                    }
                }
                @Override
                public void onFailure(String errorMessage) {
                    if(!isDestroy) {
                        mLoopRequestGift++;
                        setViewWineLockerList();
                    }
                }
            });
        } catch (BaseException ex) {
            Log.e("ERROR", "a base exception was thrown", ex);
            if(!isDestroy) {
                mLoopRequestGift++;
                setViewWineLockerList();
            }
        }

    }

    /**
     * When the counter has reached the number of lockers, the loop has finished: it hides
     * progress, re-reads the profile and renders rows plus the cache merge, or the no-locker view
     * if the list is empty. Otherwise it requests the next locker.
     */
    private void setViewWineLockerList() {
        if (mLoopRequestGift >= lockerListData.size()) {
            progressDialog(false);
            userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),UserProfileModel.class);
        if (!lockerListData.isEmpty()) {
            setViewUserHaveLocker();
            setWineLockerToCache();
        } else {
            setViewDoNotHaveLocker();
        }
        } else {
            setLockerForWineGift();
        }
    }

    /**
     * For each cached locker whose ID matches a filtered locker, copies the reserved, thank-you
     * and notification lists onto it and writes the whole list back; lockers at other restaurants
     * keep their cached values. An empty or absent cache is left as it is.
     */
    private void setWineLockerToCache() {
        WineLockerModel wineLocker = CacheUtils.getWineLockerModel(getActivity());
        if (wineLocker != null && wineLocker.getLockers() != null && !wineLocker.getLockers().isEmpty()) {
            for (int i = 0; i < wineLocker.getLockers().size(); i++) {
                WineLockerListModel lockerNo = wineLocker.getLockers().get(i);
                for (WineLockerListModel locker : lockerListData) {
                    if (lockerNo.getLockerID() == locker.getLockerID()) {
                        wineLocker.getLockers().get(i).setGiftReserved(locker.getGiftReserved());
                        wineLocker.getLockers().get(i).setGiftThankYou(locker.getGiftThankYou());
                        wineLocker.getLockers().get(i).setGiftNotifications(locker.getGiftNotifications());
                    }
                }
            }
            CacheUtils.setLockersCache(getActivity(),wineLocker.getLockers());
        }
    }

    /**
     * Clears and rebuilds the rows through WineLockerListUtil, marks hasWineLockers, and counts
     * messages for the listener. For each locker where checkOwnerStatus leaves a Primary type, it
     * adds the sizes of the notification and thank-you lists. For example, one Primary locker with
     * 2 notifications and 1 thank-you plus one with none gives 3. Reserved gifts are not counted.
     */
    private void setViewUserHaveLocker() {
        isActivityResult = false;
        notLoginWineLocker.setVisibility(View.GONE);
        notWineText.setVisibility(View.GONE);
        wineLockerList.setVisibility(View.VISIBLE);
        String userID = String.valueOf(responseSingleSignOn.getUserID());
        hasWineLockers = true;
        // Without clearing, a reload would add a second set of rows below the first.
        wineLockerList.removeAllViews();
        wineLockerListUtil = new WineLockerListUtil(getActivity(), this, userID, lockerListData,currentLocationData,wineLockerList);
        int messageCount = 0;
        for (WineLockerListModel model : lockerListData) {
            checkOwnerStatus(userID, model);

            if (lockerOwnerType != null && PRIMARY.equalsIgnoreCase(lockerOwnerType) && model.getGiftNotifications() != null && !model.getGiftNotifications().isEmpty()) {
                messageCount = messageCount + model.getGiftNotifications().size();
            }
            if (lockerOwnerType != null && PRIMARY.equalsIgnoreCase(lockerOwnerType) && model.getGiftThankYou() != null && !model.getGiftThankYou().isEmpty()) {
                messageCount = messageCount + model.getGiftThankYou().size();
            }
        }
        if (notificationCountListener != null) {
            notificationCountListener.onGetNotificationCount(messageCount);
        }
    }

    /**
     * Hides progress and shows the no-locker text with the user's first name. When the profile has
     * no name, the visible container is not changed.
     */
    private void setViewDoNotHaveLocker() {
        isActivityResult = false;
        progressDialog(false);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null) {
            String userName = userProfileModel.getUserInfo().getName().getFirstname();
            if (responseSingleSignOn == null) { //In case that the user didn't have account user service.
                mNotFoundWineText.setText(getResources().getString(R.string.wine_locker_message_wrong,userName));
            } else {
                mNotFoundWineText.setText(getResources().getString(R.string.wine_locker_wrong_location,userName));
            }
            notLoginWineLocker.setVisibility(View.GONE);
            notWineText.setVisibility(View.VISIBLE);
            wineLockerList.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the shown flag before opening the payment settings dialog, only when
     * CardAcknowledgementUtils reports a card that is not accepted.
     */
    private void checkCardAcknowledgement(){
        if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.setBooleanValue(getActivity(),
                    false);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity());
        }
    }

    /**
     * Builds a new list of lockers whose location ID equals the current restaurant number,
     * ignoring case, and assigns it to lockerListData. It needs wineLockerModel and
     * currentLocationData to be set, and an empty locker list yields an empty result.
     */
    public List<WineLockerListModel> getLockerStatusByLocation(){
        lockerListData = new ArrayList<>();
        if(!wineLockerModel.getLockers().isEmpty()) {
            for(WineLockerListModel lockerData :  wineLockerModel.getLockers()){
                if(lockerData.getLocationID().equalsIgnoreCase(currentLocationData.getRestaurantNumber())){
                    lockerListData.add(lockerData);
                }
            }
        }
        return lockerListData;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
       // The sign-in button only acts when no login result is being processed; it opens login when
       // the host WineLockerActivity reports a network, otherwise it shows the offline dialog. The
       // cast requires that host.
       if(id == R.id.signin_or_create_button && !isActivityResult) {
           if(((WineLockerActivity)getActivity()).getNetworkAvailableStatus()) {
               openLogin();
           } else {
               showOfflineModeDialog();
           }
        }
    }

    /**
     * Launches authentication with a bundle flagging the option-menu entry, after clearing
     * IS_WINE_LOCKER_LOGIN, and waits for the result under REQUEST_LOGIN.
     */
    private void openLogin() {

        CommonUtils.setAnalyticsForLoginFrom("Wine Locker");
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOptionMenu", true);
        PreferenceManager.IS_WINE_LOCKER_LOGIN.setBooleanValue(getActivity(), false);
        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        intent.putExtra("intentFromOptionMenu", bundle);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    public List<WineLockerListModel> getLockerListData() {
        return lockerListData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login result is handled; any other result leaves the prompt shown. The
        // load restarts even if the stored flag still says signed out, in which case
        // setViewWineLocker shows the prompt again.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
            if(isLogin){
                notLoginWineLocker.setVisibility(View.GONE);
                checkCardAcknowledgement();
            }
            isActivityResult = true;
            progressDialog(true);
            checkPreferredRestaurant();
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.wine_locker_header_title;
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
    protected int getActivityIconRes() {
        return 0;
    }

    /**
     * When a current restaurant ID is stored and differs from the preferred one (ignoring case),
     * the host activity's dialog takes over and no load starts here. A missing current ID or a
     * match loads lockers directly.
     */
    public void checkPreferredRestaurant() {
        String currentRestaurantNumber = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        String preferredRestaurantId = PreferenceManager.PREFERED_RESTAURANT_ID.getStringValue(getActivity());
        if (currentRestaurantNumber != null && !currentRestaurantNumber.equalsIgnoreCase(preferredRestaurantId)) {
            ((WineLockerActivity)(getActivity())).showPreferredDialog(preferredRestaurantId, currentRestaurantNumber);
        } else {
            checkRequestFromDataBase();
        }
    }

    @Override
    public void onGiftNotificationClicked(int itemPosition) {
        // The position indexes lockerListData, which has the same order as the list given to
        // WineLockerListUtil.
        wineLockerItemClickedListener.onWineGiftClicked(lockerListData.get(itemPosition).getGiftNotifications());
    }
    @Override
    public void onThanksNotificationClicked(int itemPosition) {
        wineLockerItemClickedListener.onWineGiftThankYouClicked(lockerListData.get(itemPosition).getGiftThankYou());
    }

    /**
     * Computes afresh from wineLockerModel the IDs, as strings, of lockers at the current
     * restaurant where the user is a Primary owner. For example, lockers 11 and 12 here with the
     * user Primary on 12 gives ["12"]. An ID is added once per matching owner entry. With no
     * sign-on data the list is set empty; with no lockers at this restaurant it is never set.
     */
    public LockerId getMyWineLockerData() {
        LockerId listLocker = new LockerId();
        List<String> messageNotification = new ArrayList<>();
        if (responseSingleSignOn != null) {
            String userID = String.valueOf(responseSingleSignOn.getUserID());
            List<WineLockerListModel> filterLockerData = new ArrayList<>();
            if (wineLockerModel != null && !wineLockerModel.getLockers().isEmpty()) {
                for (WineLockerListModel model : wineLockerModel.getLockers()) {
                    if (model.getLocationID().equalsIgnoreCase(currentLocationData.getRestaurantNumber())) {
                        filterLockerData.add(model);
                    }
                }
                if (!filterLockerData.isEmpty()) {
                    for (int i = 0; i < filterLockerData.size(); i++) {
                        List<LockerOwnersModel> lockerOwnerList = filterLockerData.get(i).getLockerOwners();
                        for (int j = 0; j < lockerOwnerList.size(); j++) {
                            String ownerType = lockerOwnerList.get(j).getLockerOwnerType();
                            String owner = String.valueOf(lockerOwnerList.get(j).getUserID());
                            if (PRIMARY.equalsIgnoreCase(ownerType) && owner.equalsIgnoreCase(userID)) {
                                messageNotification.add(String.valueOf(filterLockerData.get(i).getLockerID()));
                            }
                        }
                    }
                    listLocker.setListLockerId(messageNotification);
                }
            }
        } else { //In case that the user didn't have account user service.
            listLocker.setListLockerId(messageNotification);
        }
        return listLocker;
    }

    @Override
    public void onArrowWineLockerClicked(int itemPosition) {
        // The locker comes from the util by row position; the sign-on data must already be loaded,
        // which holds once rows exist.
        WineLockerListModel lockerModel = wineLockerListUtil.getItem(itemPosition);
        String userID = String.valueOf(responseSingleSignOn.getUserID());
        String token = responseSingleSignOn.getToken();
        checkOwnerStatus(userID, lockerModel);
        // The warning flag is true when the user ID equals the owner ID recorded by
        // checkOwnerStatus and the recorded type is Primary.
        if(userID.equalsIgnoreCase(getOwnerID()) && PRIMARY.equalsIgnoreCase(lockerOwnerType)){
            wineLockerItemClickedListener.onWineLockerDetailItemClicked(lockerModel.getLockerID(),token, true);
        } else{
            wineLockerItemClickedListener.onWineLockerDetailItemClicked(lockerModel.getLockerID(),token, false);
        }
    }

    /**
     * Scans the locker's owners; each entry whose user ID string equals the given ID records that
     * ID and its type, so a later match overwrites an earlier one. With no match the previous
     * values stay.
     */
    private void checkOwnerStatus(String userID, WineLockerListModel model) {
        if(!model.getLockerOwners().isEmpty()) {
            for (int i = 0; i < model.getLockerOwners().size(); i++) {
                String ownerId = String.valueOf(model.getLockerOwners().get(i).getUserID());
                if (!CommonUtils.isEmptyTextOrNull(ownerId) && ownerId.equalsIgnoreCase(userID)) {
                    setOwnerID(ownerId);
                    lockerOwnerType = model.getLockerOwners().get(i).getLockerOwnerType();
                }
            }
        }
    }

    public boolean isHasWineLockers() {
        return hasWineLockers;
    }

    @Override
    public void onPhoneNumberClicked(int itemPosition) {
        // Shows the restaurant's phone number with Call and Cancel; Call goes through startCall.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(currentLocationData.getPhoneNumber());
        dialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCall();
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * ACTION_CALL needs the CALL_PHONE permission; without it granted, a settings dialog is shown
     * rather than a permission request.
     */
    private void startCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + currentLocationData.getPhoneNumber()));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        } else {
            PermissionsUtil.getUtil().showSettingsDialog(getActivity(), Manifest.permission.CALL_PHONE);
        }
    }

    public void setNotificationCountListener(final NotificationCountListener notificationCountListener){
        this.notificationCountListener = notificationCountListener;
    }

    public void refreshWineLocker() {
        // Before this page is attached onActivityCreated reads the same state, so there is nothing to do.
        if (getActivity() == null) {
            return;
        }
        // Login state and restaurant are re-read because they may have changed since
        // onActivityCreated.
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        currentLocationData = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()),RestaurantDetail.class);
        if(isFinishRender) {
            checkRequestFromDataBase();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the per-locker counter so the next load starts from the first locker.
        mLoopRequestGift = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, callbacks that arrive late skip their UI work.
        isDestroy = true;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

}
