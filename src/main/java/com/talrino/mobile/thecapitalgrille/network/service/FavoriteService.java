/*
 * Posts favorite updates to the profile API: a menu item goes to /profile/menu and a restaurant
 * location to /profile/restaurant. Both methods take a JSON string the caller built and resolve
 * the path through URLFactory.getRootURL. They hand it to execute as a POST with the
 * profile-update service code, and results arrive through the listener.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

/*
 * Service class for Favorite Menu Item related services
 * */
public class FavoriteService extends TCGBaseService {

    private static final String ADD_MENU_ITEM_URL = "/profile/menu";
    private static final String UPDATE_RESTAURANT_LOCATION_URL = "/profile/restaurant";

    // Instance
    private static FavoriteService mFavoriteService = null;

    private FavoriteService(){
    }

    /*
    * To get the object of the current class
    *  @return FavoriteService instance
    * */
    public static FavoriteService getInstance(){
        // Created on the first call and reused afterwards, since the private constructor blocks
        // other instantiation.
        if(mFavoriteService == null){
            mFavoriteService = new FavoriteService();
        }
        return mFavoriteService;
    }

    /*
     * To Add the Favorite Menu Item
     *  @param context
     *  @param jsonObject
     *  @param listener
     * */
    public void addMenuItem(final Context context, final String jsonObject,
                                final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // The string is sent untouched, so the caller must supply the JSON the menu endpoint
        // expects.
        final String addFavoriteLocationUrl =
                URLFactory.getRootURL(context, FavoriteService.ADD_MENU_ITEM_URL, null);
        execute(context, listener, HttpVerb.POST, addFavoriteLocationUrl, jsonObject,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }

    /*
     *  To update the Favorite Restaurant and Location
     * */
    public void updateFavoriteRestaurant(final Context context, final String jsonObject,
                                         final ServiceCallBack.ServiceListener listener)
            throws BaseException {
        // Uses the same verb and service code as addMenuItem; only the path differs.
        final String favoriteLocationUrl =
                URLFactory.getRootURL(context, FavoriteService.UPDATE_RESTAURANT_LOCATION_URL,
                        null);
        execute(context, listener, HttpVerb.POST, favoriteLocationUrl, jsonObject,
                CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE);
    }
}
