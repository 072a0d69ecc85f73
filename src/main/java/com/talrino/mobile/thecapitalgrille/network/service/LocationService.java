/*
 * Builds request URLs for nearby restaurant search, restaurant details and two Google map lookups,
 * then hands each to the inherited execute or sendRequest along with a service code. The
 * restaurant calls pass an endpoint path and a query fragment to URLFactory.getRootURL. The two
 * map calls build full URLs themselves. The zip code geocode adds an API key from the cached site
 * config only when one is present. One shared instance comes from getInstance.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;
import android.net.Uri;

import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

public class LocationService extends TCGBaseService {
    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    private static LocationService mLocationService = null;

    private LocationService() {

    }

    public static LocationService getInstance() {
        if (mLocationService == null) {
            mLocationService = new LocationService();
        }
        return mLocationService;
    }

    /**
     * The URL is used to search nearby restaurants.
     */
    private static final String SEARCH_NEARBY_RESTAURANT_URL = "/search/restaurant";

    /**
     * Search restaurants near the given coordinates, one page at a time.
     */
    public void searchRestaurantByLatLong(Context mContext,
                                          String latitude,
                                          String longitude,
                                          int offset,
                                          int PageSize,
                                          ServiceCallBack.ServiceListener serviceListener) throws BaseException {
        final String serviceUrl = SEARCH_NEARBY_RESTAURANT_URL;

        // Each parameter starts with "&" and is concatenated as given, so latitude "41.8",
        // longitude "-87.6", offset 0 and PageSize 20 give
        // "&lat=41.8&long=-87.6&offset=0&pageSize=20".
        final String parameters = "&lat=" + latitude + "&long=" + longitude + "&offset=" +
                offset + "&pageSize=" + PageSize;
        final String rootUrl = URLFactory.getRootURL(mContext, serviceUrl, parameters);
        // A GET request with no body, tagged with the find-restaurant service code.
        execute(mContext, serviceListener, HttpVerb.GET, rootUrl, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_FIND_RESTAURANT);
    }

    /**
     * The URL is used to get restaurant details.
     */
    private static final String RESTAURANT_DETAIL_URL = "/restaurant/";

    /**
     * Get Restaurant Details
     */
    public void getRestaurantDetails(Context mContext, String facilityId, boolean isNumber,
                                     ServiceCallBack.ServiceListener serviceListener) throws BaseException {

        // The facility id becomes the last path segment, so "123" gives "/restaurant/123".
        final String restaurantDetailUrl = RESTAURANT_DETAIL_URL + facilityId;

        // String concatenation renders the flag as "&isNum=true" or "&isNum=false".
        final String parameter = "&isNum=" + isNumber;

        final String rootUrl = URLFactory.getRootURL(mContext, restaurantDetailUrl, parameter);

        // Uses the sendRequest overload that takes no body, with the restaurant-details service
        // code.
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_RESTAURANT_DETAILS, mContext, rootUrl, serviceListener);
    }

    /**
     * Geocode a zip code through the Google geocoding API.
     */
    public void getLocationFromGoogle(Context context, String zipCode,
                                      ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {
        // The zip code is prefixed with "zipcode " and then Uri-encoded, so "60601" becomes
        // "zipcode 60601" and then "zipcode%2060601".
        String encoded_Address = zipCode;
        String about = "zipcode ";
        encoded_Address = about + encoded_Address;
        encoded_Address = android.net.Uri.encode(encoded_Address);

        SiteConfigModel model = CacheUtils.getSiteConfig(context);
        // The key stays null unless the site config, its keys, its Google API entry and the
        // Android value are all present, and each level is checked before it is read.
        String key = null;
        if (model != null) {

            if (model.getKeys() != null) {
                if (model.getKeys().getGoogleApi() != null) {
                    if (model.getKeys().getGoogleApi().getAndroid() != null)
                        key = model.getKeys().getGoogleApi().getAndroid();
                }
            }
        }

        // With a key, this gives "<configured geocode
        // URL>?address=zipcode%2060601&sensor=false&key=<key>". Without one, the "&key=" part is
        // left out entirely.
        String PlaceUrl = PreferenceManager.CONFIG_GOOGLE_GEOCODE_URL.getStringValue(context) + "?address=" + encoded_Address
                + "&sensor=false" + ((key != null) ? "&key=" + key : "");

        // This uses the geocoding address of its setting instead of a URLFactory root URL.
        sendRequest(CustomCryptoManager.SERVICE_CODE.SERVICE_RESTAURANT_DETAILS, context, PlaceUrl,
                serviceListener);
    }


    /**
     * Requests city autocomplete suggestions for the given text, restricted to US results in
     * English; the location text is encoded before it is inserted into the query.
     */
    public void searchLocationFromGoogle(Context context, String location,
                                         ServiceCallBack.ServiceListener serviceListener)
            throws BaseException {

        String key = null;
        SiteConfigModel model = CacheUtils.getSiteConfig(context);
        if (model != null) {

            if (model.getKeys() != null) {
                if (model.getKeys().getGoogleApi() != null) {
                    key = model.getKeys().getGoogleApi().getAndroid();
                }
            }
        }
        // The autocomplete request always uses the fixed places key.
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                + Uri.encode(location)
                + "&region=US&types=(cities)&language=en&key=YOUR_GOOGLE_API_KEY";

        // A GET request with no body that reuses the restaurant-details service code.
        execute(context, serviceListener, HttpVerb.GET, url, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_RESTAURANT_DETAILS);
    }

}
