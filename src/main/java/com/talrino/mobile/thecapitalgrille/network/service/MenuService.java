/*
 * Builds menu endpoint paths by formatting a facility id, and for details an item id, into path
 * templates. Each path is resolved through URLFactory.getRootURL and sent as a GET through the
 * inherited execute. Listing categories and listing items by category share the
 * SERVICE_MENU_CATEGORIES code, while item details use SERVICE_MENU_DETAILS. One lazily created
 * instance is shared through getInstance.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

import android.content.Context;

import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.common.utils.HttpVerb;
import com.dorvavio.droid.talrino.util.URLFactory;
import com.dorvavio.droid.modules.security.CustomCryptoManager;

/**
 * Provides all of the menu services for the Capital Grille app.
 */
public class MenuService extends TCGBaseService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MenuService mMenuService = null;

    private MenuService() {
    }

    public static MenuService getInstance() {
        if (mMenuService == null) {
            mMenuService = new MenuService();
        }
        return mMenuService;
    }

    /**
     * The facility id replaces %s, so "42" gives "/restaurants/42/categories".
     */
    private static final String CATEGORIES_URL = "/restaurants/%s/categories";

    /**
     * Get Categories
     */
    public void getMenuCategories(Context context, String facilityId,
                                  ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {
        final String url = String.format(CATEGORIES_URL, facilityId);
        // Null parameters mean the root URL carries no extra query fragment.
        final String rootURL = URLFactory.getRootURL(context, url, null);
        execute(context, loginResponseListener, HttpVerb.GET, rootURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_MENU_CATEGORIES);
    }

    private static final String MENU_URL = "/restaurants/%s/menu";

    /**
     * Get Menu Item by Category ID
     */
    public void getMenuCategoriesById(Context context, String catId, String facilityId,
                                      ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {
        final String url = String.format(MENU_URL, facilityId);
        // Unlike the other services' fragments, this one has no leading "&". A category id of 7
        // gives "catId=7".
        final String parameters = "catId=" + catId;
        final String rootURL = URLFactory.getRootURL(context, url, parameters);
        execute(context, loginResponseListener, HttpVerb.GET, rootURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_MENU_CATEGORIES);
    }

    /**
     * The placeholders are filled in order, facility then item, so "42" and "9" give
     * "/restaurant/42/menu/9".
     */
    private static final String MENU_ITEM_DETAILS_URL = "/restaurant/%s/menu/%s";

    /**
     * Get Menu Item Details by Item ID
     */
    public void getMenuItemDetailById(Context context, String facilityId, String itemId,
                                      ServiceCallBack.ServiceListener loginResponseListener)
            throws BaseException {
        final String url = String.format(MENU_ITEM_DETAILS_URL, facilityId, itemId);
        final String rootURL = URLFactory.getRootURL(context, url, null);
        execute(context, loginResponseListener, HttpVerb.GET, rootURL, null,
                CustomCryptoManager.SERVICE_CODE.SERVICE_MENU_DETAILS);
    }
}
