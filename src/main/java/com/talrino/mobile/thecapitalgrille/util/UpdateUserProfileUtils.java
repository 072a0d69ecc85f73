/*
 * Sends favourite-menu and favourite-restaurant changes for the signed-in user and passes the
 * outcome to one RequestListener. Each public action goes through updateFavoriteMenu or
 * updateFavoriteRestaurant, which build a UserProfileModel body from the profile JSON cached in
 * preferences, serialize it and call FavoriteService with this object as the service listener.
 * onSuccess and onFailure then forward to whichever listener setRequestListener last stored, so
 * set it before starting a request; with no listener, results are dropped.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.thecapitalgrille.network.service.FavoriteService;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorMessage;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoFavoriteMenu;
import com.dorvavio.droid.talrino.ui.model.UserInfoFavoriteRestaurant;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

public class UpdateUserProfileUtils implements ServiceCallBack.ServiceListener {
    private Context mContext;
    private RequestListener mListener;

    /**
     * updateFavoriteRestaurant maps these codes to the action strings "add", "delete" and
     * "default".
     */
    public static final int FAVORITE_RESTAURANT_ACTION_ADD = 1;
    public static final int FAVORITE_RESTAURANT_ACTION_DELETE = 2;
    public static final int FAVORITE_RESTAURANT_ACTION_DEFAULT = 3;

    public interface RequestListener {
        void onRequestSuccess(Object data);
        void onRequestFailure(String error);
    }

    /**
     * The context is used for the preference reads and for the service calls.
     */
    public UpdateUserProfileUtils(Context context) {
        mContext = context;
    }

    /**
     * One listener serves every request made through this instance, and a later call replaces it.
     */
    public void setRequestListener(RequestListener listener) {
        mListener = listener;
    }

    /**
     * Adding sends no gift list id; only removal carries one.
     */
    public void addFavoriteMenu(String id) {
        updateFavoriteMenu(id, null, true);
    }

    public void addFavoriteRestaurant(String storeId) {
        updateFavoriteRestaurant(storeId, FAVORITE_RESTAURANT_ACTION_ADD);
    }

    public void removeFavoriteMenu(String id, String giftListId) {
        updateFavoriteMenu(id, giftListId, false);
    }

    public void removeFavoriteRestaurant(String storeId) {
        updateFavoriteRestaurant(storeId, FAVORITE_RESTAURANT_ACTION_DELETE);
    }

    public void setPreferredFavoriteRestaurant(String storeId) {
        updateFavoriteRestaurant(storeId, FAVORITE_RESTAURANT_ACTION_DEFAULT);
    }

    /**
     *
     * @param id a specific dish id.
     * @param giftId a specific gift list id, It could be NULL if add favourite menu.
     * @param isAdd true to add favorite menu, false to remove menu.
     */
    private void updateFavoriteMenu(String id, String giftId, boolean isAdd) {

        // Only the email is copied from the cached profile; the user id comes from a separate
        // preference.
        UserProfileModel preferUserProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
        UserInfoModel userInfoModel = new UserInfoModel();
        UserProfileModel userProfileBody = new UserProfileModel();

        // If the cached profile or its user info is missing, the body stays an empty
        // UserProfileModel and is still sent.
        if (null != preferUserProfile && null != preferUserProfile.getUserInfo()) {
            userInfoModel.setEmail(preferUserProfile.getUserInfo().getEmail());

            UserInfoFavoriteMenu favoriteMenu = new UserInfoFavoriteMenu();
            favoriteMenu.setId(id);

            if (isAdd) {
                favoriteMenu.setAction("add");
            } else {
                favoriteMenu.setGiftListId(giftId);
                favoriteMenu.setAction("delete");
            }

            userInfoModel.setFavoriteMenu(favoriteMenu);
            userProfileBody.setUserInfo(userInfoModel);

            userProfileBody.setUserId(PreferenceManager.PREF_USERID.getStringValue(mContext));

        }
        try {
            // Network results arrive through onSuccess and onFailure below; only a BaseException
            // thrown by this call is handled here.
            FavoriteService.getInstance().addMenuItem(mContext, CommonUtils.convertClassToJson(userProfileBody), this);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            if (null != mListener) {
                // Builds a fallback error with code "-1" and passes its JSON form to
                // onRequestFailure, so the caller sees a failure even though the service never
                // ran.
                ErrorMessage errorMessage = new ErrorMessage();
                ErrorModel errorModel = new ErrorModel();
                errorMessage.setCode("-1");
                errorMessage.setMessage("Sorry, there something wrong happen.");
                errorModel.setError(errorMessage);
                mListener.onRequestFailure(CommonUtils.convertClassToJson(errorModel));
            }
        }
    }

    /**
     * Update favorite restaurant.
     *
     * @param storeId a specific UNIT id that will be add or remove.
     * @param action  Action for update user profile. (To add/remove/setdefault restaurant)
     */
    private void updateFavoriteRestaurant(String storeId, int action) {
        UserProfileModel preferUserProfile = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mContext), UserProfileModel.class);
        UserInfoModel userInfoModel = new UserInfoModel();
        UserProfileModel userProfileBody = new UserProfileModel();

        if (null != preferUserProfile && null != preferUserProfile.getUserInfo()) {
            userInfoModel.setEmail(preferUserProfile.getUserInfo().getEmail());

            UserInfoFavoriteRestaurant favoriteRestaurant = new UserInfoFavoriteRestaurant();
            favoriteRestaurant.setId(storeId);

            // An action other than the three constants leaves the favourite's action unset, yet
            // the request is still sent.
            switch (action) {
                case FAVORITE_RESTAURANT_ACTION_ADD:
                    favoriteRestaurant.setAction("add");
                    break;
                case FAVORITE_RESTAURANT_ACTION_DELETE:
                    favoriteRestaurant.setAction("delete");
                    break;
                case FAVORITE_RESTAURANT_ACTION_DEFAULT:
                    favoriteRestaurant.setAction("default");
                    break;
                default:
                    break;
            }

            userInfoModel.setFavoriteRestaurant(favoriteRestaurant);
            userProfileBody.setUserInfo(userInfoModel);

            userProfileBody.setUserId(PreferenceManager.PREF_USERID.getStringValue(mContext));
        }
        try {
            // Follows the same request flow as the menu update, through the service's
            // updateFavoriteRestaurant.
            FavoriteService.getInstance().updateFavoriteRestaurant(mContext, CommonUtils.convertClassToJson(userProfileBody), this);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            if (null != mListener) {
                ErrorMessage errorMessage = new ErrorMessage();
                ErrorModel errorModel = new ErrorModel();
                errorMessage.setCode("-1");
                errorMessage.setMessage("Sorry, there something wrong happen.");
                errorModel.setError(errorMessage);
                mListener.onRequestFailure(CommonUtils.convertClassToJson(errorModel));
            }
        }
    }

    /**
     * FavoriteService calls this for both menu and restaurant requests, and the data object is
     * passed on as received.
     */
    @Override
    public void onSuccess(Object data) {
        if (null != mListener) {
            mListener.onRequestSuccess(data);
        }
    }

    @Override
    public void onFailure(String error) {
        // The service's error string is forwarded as given, unlike the JSON error built locally
        // above.
        if (null != mListener) {
            mListener.onRequestFailure(error);
        }
    }
}
