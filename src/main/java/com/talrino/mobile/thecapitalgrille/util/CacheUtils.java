package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrino.mobile.thecapitalgrille.ui.model.GiftCardByMailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.RestaurantState;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListPairingMenuModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinePairingMenuListModel;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.ui.OCFCacheUtils;
import com.dorvavio.droid.talrino.ui.model.AddressList;
import com.dorvavio.droid.talrino.ui.model.AddressModel;
import com.dorvavio.droid.talrino.ui.model.Categories;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.CategoryDetailsList;
import com.dorvavio.droid.talrino.ui.model.OrdersModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.List;

/**
 * SharedPreferences-backed cache for JSON-serialised models. Each key has a default JSON body, so
 * an empty or cleared cache parses to an object with an empty list rather than to null.
 */
public class CacheUtils extends OCFCacheUtils {

    private static CacheUtils cacheUtils;
    /**
     * Static and overwritten by each constructor call, so the last CacheUtils created decides
     * which preference file every static getter and setter reads.
     */
    private static String preferenceName = "theCapitalGrille";


    private static final String MENU_CACHE = "menuCache";
    private static final String GIFT_CARD_ORDER_CACHE = "giftCardOrderCache";
    private static final String GIFT_CARD_ORDER_CACHE_COUNT = "giftCardOrderCacheCount";
    private static final String MENU_SUBCATEGORIES_CACHE = "menuSubcategoriesCache";
    private static final String STATE_LIST_CACHE = "stateList";
    private static final String GIFT_CARD_SHIPPING_ADDRESS = "giftCardShipping";
    private static final String ORDER_DETAIL_CACHE = "orderDetailCache";
    private static final String WINE_LOCKER_FOR_OWNER_CACHE = "wineLockerOwnerCache";
    private static final String WINE_LIST_WITH_WINE_PAIRING_CACHE = "wineListWithPairing";

    /**
     * These defaults also serve as the "cleared" value. The clear methods write them back instead
     * of removing the key, so readers always parse valid JSON.
     */
    private static final String MENU_CACHE_DEFAULT = "{\"categories\":[]}";
    private static final String GIFT_CARD_ORDER_CACHE_DEFAULT = "{\"giftCardList\":[]}";
    private static final String MENU_SUBCATEGORIES_CACHE_DEFAULT = "{\"categoriesDetailsList\":[]}";
    private static final String STATE_LIST_CACHE_DEFAULT = "{\"availableStates\":[]}";
    private static final String GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT = "{\"giftCardShippingAddressList\":[]}";
    private static final String WINE_LOCKER_FOR_OWNER_DEFAULT = "{\"lockers\":[]}";
    private static final String WINE_LIST_WITH_WINE_PAIRING_DEFAULT = "{\"wines\":[]}";
    /**
     * Unlike the other defaults, orders is an object rather than an array.
     */
    private static final String ORDER_DETAIL_CACHE_DEFAULT = "{\"orders\" : {}}";
    private static final String SITE_CONFIG_CACHE_DEFAULT = "{}";

    public CacheUtils(String preferenceName) {
        super(preferenceName);
        CacheUtils.preferenceName = preferenceName;
    }

    /**
     * Lazy and unsynchronised: the first call creates the instance with "TcgPreferences", which
     * also repoints preferenceName. Static methods called before this read the "theCapitalGrille"
     * file instead.
     */
    public static CacheUtils getInstance(){
        if (cacheUtils==null){
            cacheUtils = new CacheUtils("TcgPreferences");
        }
        return cacheUtils;
    }



    public void init() {

    }

    /***
     * Checks to see if the menu list has been cached or not
     * @param context
     * @return boolean
     */
    public static boolean isMenuCached(Context context){
        // The menu counts as cached only according to what CommonUtils.isMenuCached decides from
        // both the menu and the sub-category cache.
        return CommonUtils.isMenuCached(CacheUtils.getMenuCache(context),
                CacheUtils.getSubCategoriesCache(context));
    }

    /**
     * Gets sub categories cache.
     *
     * @param context the context
     * @return the sub categories cache
     */
    public static CategoryDetailsList getSubCategoriesCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return CommonUtils.convertJsonToClass(sharedPreferences.getString(MENU_SUBCATEGORIES_CACHE, MENU_SUBCATEGORIES_CACHE_DEFAULT)
                , CategoryDetailsList.class);

    }

    /**
     * Sets sub categories cache.
     *
     * @param context               the context
     * @param categoryDetailsLists the category details lists
     */
    public static void setSubCategoriesCache(Context context, List<CategoryDetails> categoryDetailsLists) {
        // A null context makes this a silent no-op, while getSubCategoriesCache has no such check
        // and would throw.
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            CategoryDetailsList categoryDetailsList = new CategoryDetailsList();
            categoryDetailsList.setCategoriesDetailsList(categoryDetailsLists);
            editor.putString(MENU_SUBCATEGORIES_CACHE, CommonUtils.convertClassToJson(categoryDetailsList));
            // apply() writes asynchronously. A read in the same process still sees the new value,
            // but the disk write may finish later.
            editor.apply();
        }
    }

    /**
     * Gets menu cache.
     *
     * @param context the context
     * @return the menu cache
     */
    public static Categories getMenuCache(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return CommonUtils.convertJsonToClass(sharedPreferences.getString(MENU_CACHE, MENU_CACHE_DEFAULT)
                , Categories.class);
    }

    /**
     * Sets menu cache.
     *
     * @param context    the context
     * @param categories the categories
     */
    public static void setMenuCache(Context context, List<Category> categories){
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Categories menuOrderCategoryList = new Categories();
            menuOrderCategoryList.setCategories(categories);
            editor.putString(MENU_CACHE, CommonUtils.convertClassToJson(menuOrderCategoryList));
            editor.apply();
        }

    }

    public static SiteConfigModel getSiteConfig(Context context){
        SiteConfigModel siteConfigModel = new SiteConfigModel();
        // Unlike getSiteConfigCache, this tolerates a null context and returns an empty model.
        if(context == null){
            return siteConfigModel;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String getSiteConfig = sharedPreferences.getString("siteConfig", "{}");
        // Only a stored empty string skips parsing. The "{}" default still goes through the
        // converter.
        if(!TextUtils.isEmpty(getSiteConfig)){
            siteConfigModel = CommonUtils.convertJsonToClass(getSiteConfig, SiteConfigModel.class);
        }
        return siteConfigModel;
    }

    /**
     * Sets state list cache.
     *
     * @param context   the context
     * @param stateList the state list
     */
    public void setStateListCache(Context context, RestaurantState stateList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Serialised with the OCF library's CommonUtils, while getStateList parses with this
        // package's CommonUtils. Both must agree on the JSON format.
        editor.putString(STATE_LIST_CACHE, com.dorvavio.droid.common.utils.CommonUtils.convertClassToJson(stateList));
        editor.apply();
    }

    /**
     * Gets state cache.
     *
     * @param context the context
     * @return the state cache
     */
    public static RestaurantState getStateList(Context context) {
        RestaurantState restaurantState = new RestaurantState();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String getSiteConfig = sharedPreferences.getString(STATE_LIST_CACHE, STATE_LIST_CACHE_DEFAULT);
        if(!TextUtils.isEmpty(getSiteConfig)){
            restaurantState = CommonUtils.convertJsonToClass(getSiteConfig
                    , RestaurantState.class);
        }
        return restaurantState;
    }


    /**
     * Sets order detail cache.
     *
     * @param context   the context
     * @param ordersModel the order list
     */
    public void setOrderDetailCache(Context context, OrdersModel ordersModel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORDER_DETAIL_CACHE, CommonUtils.convertClassToJson(ordersModel));
        editor.apply();
    }

    /**
     * Gets order detail cache.
     *
     * @param context the context
     * @return the order detail cache
     */
    public OrdersModel getOrderDetailCache(Context context) throws JsonSyntaxException {
        OrdersModel ordersModel = new OrdersModel();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String orderDetails = sharedPreferences.getString(ORDER_DETAIL_CACHE, ORDER_DETAIL_CACHE_DEFAULT);
        if(!TextUtils.isEmpty(orderDetails)){
            ordersModel = CommonUtils.convertJsonToClass( orderDetails, OrdersModel.class);
        }
        return ordersModel;
    }

    /**
     * Clears order Detail Cache for the Order
     *
     * @param context   the context
     */
    public void clearOrderDetailCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Resets to the default JSON instead of removing the key, so the next read still parses.
        editor.putString(ORDER_DETAIL_CACHE, ORDER_DETAIL_CACHE_DEFAULT);
        editor.apply();
    }

    /**
     * Gets site config cache
     *
     * @param context the context
     * @return siteConfig cache result source
     */
    public static SiteConfigModel getSiteConfigCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return CommonUtils.convertJsonToClass(sharedPreferences.getString("siteConfig", SITE_CONFIG_CACHE_DEFAULT)
                , SiteConfigModel.class);
    }

    /**
     * Sets gift card order cache and the gift card count.
     *
     * @param context   the context
     * @param giftCardModels the giftCardModel list
     */
    public void setGiftCardOrderCache(Context context, GiftCardByMailModel giftCardModels) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GIFT_CARD_ORDER_CACHE, CommonUtils.convertClassToJson(giftCardModels));
        // Throws if getGiftCardList() returns null. The count is stored alongside the list, but
        // getGiftCardCount recomputes it from the list instead of reading it.
        editor.putInt(GIFT_CARD_ORDER_CACHE_COUNT, giftCardModels.getGiftCardList().size());
        editor.apply();
    }

    /**
     * Gets gift card order cache.
     *
     * @param context the context
     * @return the gift card order cache
     */
    public GiftCardByMailModel getGiftCardOrderCache(Context context) throws JsonSyntaxException {
        GiftCardByMailModel giftCardModel = new GiftCardByMailModel();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String giftCardCache = sharedPreferences.getString(GIFT_CARD_ORDER_CACHE, GIFT_CARD_ORDER_CACHE_DEFAULT);
        if(!TextUtils.isEmpty(giftCardCache)){
            giftCardModel = CommonUtils.convertJsonToClass( giftCardCache, GiftCardByMailModel.class);
        }
        return giftCardModel;
    }

    public int getGiftCardCount(Context context){
        GiftCardByMailModel giftCardByMailModel = getGiftCardOrderCache(context);
        // Guards against a null model or list, giving 0. A malformed cache still throws
        // JsonSyntaxException from the read.
        return giftCardByMailModel != null && giftCardByMailModel.getGiftCardList() != null ? giftCardByMailModel.getGiftCardList().size() : 0;
    }

    /**
     * Sets shipping address cache.
     *
     * @param context   the context
     * @param addressModels the giftCardShippingAddressModel List
     */
    public void setShippingAddressCache(Context context, List<AddressModel> addressModels) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        AddressList addressList = new AddressList();
        addressList.setAddress(addressModels);
        editor.putString(GIFT_CARD_SHIPPING_ADDRESS, CommonUtils.convertClassToJson(addressList));
        editor.apply();
    }

    /**
     * Gets shipping address cache.
     *
     * @param context the context
     * @return the shipping address cache
     */
    public AddressList getShippingAddressCache(Context context) throws JsonSyntaxException {
        AddressList shippingAddressList = new AddressList();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String getShippingAddressList = sharedPreferences.getString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
        if(!TextUtils.isEmpty(getShippingAddressList)){
            shippingAddressList = CommonUtils.convertJsonToClass( getShippingAddressList, AddressList.class);
        }
        return shippingAddressList;
    }

    /**
     * Clears the gift card, shipping address and order detail caches
     * and resets the gift card count.
     *
     * @param context   the context
     */
    public void clearGiftCardOrderCache(Context context) {
        // Resets gift cards, shipping addresses and order details together in a single apply(), so
        // none is left stale relative to the others.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GIFT_CARD_ORDER_CACHE, GIFT_CARD_ORDER_CACHE_DEFAULT);
        editor.putString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
        editor.putString(ORDER_DETAIL_CACHE, ORDER_DETAIL_CACHE_DEFAULT);
        editor.putInt(GIFT_CARD_ORDER_CACHE_COUNT, 0);
        editor.apply();
    }

    /**
     * Clears shipping address Cache
     *
     * @param context   the context
     */
    public void clearShippingAddressCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
        editor.apply();
    }

    /**
     * This method will set the lockers to
     * the shared preference.
     * Uses the instance of the {@link SharedPreferences}
     * to save the locker json model class.
     *
     * @param context the context
     * @param lockers the lockers
     */
    public static void setLockersCache(Context context, List<WineLockerListModel> lockers) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        WineLockerModel wineLockerModel =new WineLockerModel();
        wineLockerModel.setLockers(lockers);
        editor.putString(WINE_LOCKER_FOR_OWNER_CACHE,CommonUtils.convertClassToJson(wineLockerModel));
        editor.apply();
    }

    /**
     * This method will be used to retrieve
     * the lockers stored in the shared preference.
     *
     * @param context - The instance of the
     *                current activity
     * @return - The Wine Locker {@link WineLockerModel} model converted from the string
     */
    public static WineLockerModel getWineLockerModel(Context context) throws JsonSyntaxException {
        WineLockerModel wineLockerModel = new WineLockerModel();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String wineLockerModels = sharedPreferences.getString(WINE_LOCKER_FOR_OWNER_CACHE, WINE_LOCKER_FOR_OWNER_DEFAULT);
        if (!TextUtils.isEmpty(wineLockerModels)) {
            wineLockerModel = CommonUtils.convertJsonToClass(wineLockerModels, WineLockerModel.class);
        }
        return wineLockerModel;
    }

    /**
     * This method will clear the locker cache
     * from the shared preference.
     *
     * @param context - The instance of the current activity
     */
    public static void clearLockerCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(WINE_LOCKER_FOR_OWNER_CACHE, WINE_LOCKER_FOR_OWNER_DEFAULT);
        editor.apply();
    }

    /**
     * This method is used to
     * store the wine list
     * into the shared preference.
     *
     * @param context   the context
     * @param wineLists the wine list
     */
    public static void setWineListWithWinePairingCache(Context context, List<WineListPairingMenuModel> wineLists) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        WinePairingMenuListModel wineOrderCategoryList = new WinePairingMenuListModel();
        wineOrderCategoryList.setWineListPairingMenuModels(wineLists);
        editor.putString(WINE_LIST_WITH_WINE_PAIRING_CACHE, CommonUtils.convertClassToJson(wineOrderCategoryList));
        editor.apply();
    }

    /**
     * This method is used
     * to retrieve the cached result
     * from the shared preference.
     *
     * @param context - Instance of the Context class
     * @return Wine pairing list from the {@link WinePairingMenuListModel}
     */
    public static WinePairingMenuListModel getWineListWithPairingCache(Context context) throws JsonSyntaxException {
        WinePairingMenuListModel wineCacheList = new WinePairingMenuListModel();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String getWineCacheList = sharedPreferences.getString(WINE_LIST_WITH_WINE_PAIRING_CACHE, WINE_LIST_WITH_WINE_PAIRING_DEFAULT);
        if (!TextUtils.isEmpty(getWineCacheList)) {
            wineCacheList = CommonUtils.convertJsonToClass(getWineCacheList, WinePairingMenuListModel.class);
        }
        return wineCacheList;
    }

}
